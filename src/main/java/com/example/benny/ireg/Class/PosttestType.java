/*
 * Lists the estimation methods, residual diagnostic tests and robust covariance options as named
 * constants.
 */
package com.example.benny.ireg.Class;

public enum  PosttestType
{
	OLS,
    WLS,
    IVLS,
    W2SLS,
	SerialCorrelation,
    HeterokedasticityBreusch,
    HeterokedasticityHarvey,
    HeterokedasticityGlejser,
    HeterokedasticityPark,
    HeterokedasticityWhite,
    HeterokedasticityArch,
    WhiteHCCovariance,
    NeweyWestHACCovariance
}
