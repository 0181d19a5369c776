/*
 * Returns the descriptive statistics output from Postest.DescriptiveStatistics and uses the
 * grouped form only when params has a group. The params object is the only state, and setParams
 * can swap it before getOutput.
 */
package com.example.benny.ireg;

import android.content.Context;

import com.example.benny.ireg.Class.DescriptiveParams;
import com.example.benny.ireg.Class.Postest;
import com.example.benny.ireg.Class.TemplateOutput;

import java.io.Serializable;

public class ModelDescriptiveStatistics extends BaseModel implements Serializable {
    private DescriptiveParams params;

    public ModelDescriptiveStatistics(DescriptiveParams params){
        this.params = params;
    }

    public TemplateOutput getOutput(Context context) {
        // A null group selects the ungrouped overload.
        if (params.getGroup() == null)
            return Postest.DescriptiveStatistics(params.getVariables(), context);
        return Postest.DescriptiveStatistics(params.getVariables(), params.getGroup(), context);
    }

    public DescriptiveParams getParams() {
        return params;
    }

    public void setParams(DescriptiveParams params) {
        this.params = params;
    }
}
