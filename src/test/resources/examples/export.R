# Makes the source CSVs of the example sheets (run once: Rscript export.R <out dir>).
# Real data from Debian's r-cran-plm and r-cran-aer; the rest is made up with a fixed seed.
suppressMessages({library(plm); library(AER)})
out <- commandArgs(TRUE)[1]
w <- function(d, name) write.csv(d, file.path(out, paste0(name, ".csv")), row.names = FALSE, quote = FALSE)
yes <- function(f) as.integer(f == levels(f)[2])

data(Grunfeld, package = "plm"); w(Grunfeld, "grunfeld")
data(Produc, package = "plm"); Produc$region <- as.integer(as.character(Produc$region)); w(Produc, "produc")

data(PSID1976); m <- PSID1976
for (f in c("participation", "city", "college", "hcollege")) m[[f]] <- yes(m[[f]])
w(m, "mroz_LSDV")
iv <- m[m$participation == 1, names(m) != "participation"]
iv$lwage <- round(log(iv$wage), 6); iv$expersq <- iv$experience^2
w(iv, "mroz_iv")

data(ProgramEffectiveness); p <- ProgramEffectiveness
p$grade <- yes(p$grade); p$participation <- yes(p$participation)
w(p, "binary_TBL19-1_greene")

set.seed(2019)
quarters <- function(y, n) paste0(y + (0:(n - 1)) %/% 4, "Q", (0:(n - 1)) %% 4 + 1)
ar1 <- function(n, rho, sd) as.numeric(stats::filter(rnorm(n, 0, sd), rho, "recursive"))

n <- 100; distance <- round(runif(n, 2, 40), 1)
autotime <- round(pmax(3, 5 + 1.6 * distance + rnorm(n, 0, 4)), 1); bustime <- round(10 + 2.4 * distance + rnorm(n, 0, 8), 1)
dtime <- round((bustime - autotime) / 10, 2)
auto <- as.integer(-0.5 + 0.4 * dtime + rnorm(n) > 0)
w(data.frame(auto, autotime, bustime, dtime, distance), "commute")

n <- 124; usa <- 38 + cumsum(0.5 + rnorm(n, 0, 0.6))
aus <- 0.98 * usa + ar1(n, 0.7, 0.5)
w(data.frame(date = quarters(1970, n), usa = round(usa, 3), aus = round(aus, 3)), "gdp_VECM_Griffiths")

n <- 91; inf <- numeric(n + 1); u <- numeric(n + 1); inf[1] <- 3; u[1] <- 6
for (t in 2:(n + 1)) {
  inf[t] <- 0.8 + 0.7 * inf[t - 1] - 0.4 * (u[t - 1] - 6) + rnorm(1, 0, 0.5)
  u[t] <- 6 + 0.9 * (u[t - 1] - 6) - 0.05 * (inf[t - 1] - 2.7) + rnorm(1, 0, 0.2)
}
w(data.frame(date = quarters(1987, n), inf = round(inf[-1], 3), u = round(u[-1], 3), du = round(diff(u), 3)), "phillip_VAR_Griffiths")

n <- 144; y <- matrix(0, n + 1, 3); y[1, ] <- c(3, 4, 5)
for (t in 2:(n + 1)) {
  c0 <- if (t > 73) c(0.4, 1.8, 2.2) else c(1.2, 0.8, 1.0)
  y[t, ] <- c0 + c(0.5, 0.6, 0.7) * y[t - 1, ] + c(0, 0.1, 0.1) * y[t - 1, c(3, 1, 2)] + rnorm(3, 0, c(1, 0.4, 0.3))
}
months <- paste0(1959 + (0:(n - 1)) %/% 12, "M", sprintf("%02d", (0:(n - 1)) %% 12 + 1))
w(data.frame(date = months, ip = round(y[-1, 1], 3), inf = round(y[-1, 2], 3), r = round(y[-1, 3], 3)), "Stockon96")
