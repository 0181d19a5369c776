"""Writes src/main/assets/lamtab.txt and tratab.txt: 5 % critical values of the Johansen
max-eigenvalue and trace tests as ModelRanktest reads them: 60 rows, a block of 12 per model
1..5 (row b of a block holds n-r = 12-b), 9 columns for 0..8 exogenous variables.

Column 0 is the table the app already holds in Class/UDF.java (GetL1..GetT5). Columns 1..8 are
simulated: the statistic as Matrix/Johansen.java computes it (the exogenous series partialled out
of the differences and the lagged levels with the unrestricted deterministic terms), under the
null of no cointegration among n-r driftless random walks, with k driftless random-walk
exogenous series. Run from the repo root: python3 tools/crit_sim.py (numpy; fixed seed).
"""
import sys
import numpy as np

T, REPS, CHUNK, SEED = 2000, 10000, 250, 20240501
M, K = 12, 8

UDF_LAM = [[73.1, 67.06, 61.04, 54.97, 48.87, 42.76, 36.61, 30.42, 24.16, 17.8, 11.23, 4.13],
           [77.35, 71.33, 65.3, 59.26, 53.15, 47.06, 40.95, 34.8, 28.58, 22.3, 15.88, 9.17],
           [76.61, 70.59, 64.56, 58.51, 52.41, 46.31, 40.19, 34.03, 27.8, 21.49, 15.02, 8.19],
           [80.84, 74.83, 68.81, 62.75, 56.68, 50.58, 44.47, 38.32, 32.12, 25.83, 19.38, 12.52],
           [80.11, 74.1, 68.07, 62.01, 55.92, 49.83, 43.71, 37.55, 31.34, 25.03, 18.55, 11.64]]
UDF_TRA = [[311.09, 263.25, 219.38, 179.48, 143.64, 111.79, 83.94, 60.06, 40.17, 24.28, 12.32, 4.13],
           [348.98, 298.16, 251.31, 208.41, 169.54, 134.7, 103.84, 76.96, 54.09, 35.19, 20.25, 9.17],
           [336.22, 286.39, 240.58, 198.72, 160.87, 127.05, 97.26, 71.44, 49.64, 31.88, 18.11, 8.19],
           [374.84, 322.03, 273.2, 228.32, 187.44, 150.55, 117.69, 88.79, 63.87, 42.92, 25.86, 12.52],
           [362.35, 310.55, 262.76, 218.91, 179.08, 143.29, 111.45, 83.63, 59.79, 39.92, 23.94, 11.64]]

# columns of the moment matrix: dy (0..11), y(-1) (12..23), x (24..31), constant 32, trend 33
DY, LY, X, C, TR = 0, M, 2 * M, 2 * M + K, 2 * M + K + 1
# per model: deterministic terms restricted to the levels, and unrestricted ones (Johansen.java)
RESTRICTED = [[], [C], [], [TR], []]
UNRESTRICTED = [[], [], [C], [C], [C, TR]]


def partial(Mm, a, b, s):
    """Moments of the residuals of columns a and b after regression on columns s."""
    mab = Mm[:, a][:, :, b]
    if not s:
        return mab
    q = Mm[:, s][:, :, s]
    return mab - Mm[:, a][:, :, s] @ np.linalg.solve(q, Mm[:, s][:, :, b])


def stats(Mm, model, m, k):
    a = list(range(DY, DY + m))
    l = list(range(LY, LY + m)) + RESTRICTED[model]
    s = list(range(X, X + k)) + UNRESTRICTED[model]
    saa, sal, sll = partial(Mm, a, a, s), partial(Mm, a, l, s), partial(Mm, l, l, s)
    ch = np.linalg.cholesky(saa)
    g = np.linalg.solve(ch, sal)
    lam = np.linalg.eigvalsh(g @ np.linalg.solve(sll, np.swapaxes(g, 1, 2)))
    lr = -T * np.log(1 - np.clip(lam, 0, 1 - 1e-12))
    return lr.max(axis=1), lr.sum(axis=1)


def main():
    rng = np.random.default_rng(SEED)
    lam = np.zeros((5, M + 1, K + 1, REPS))
    tra = np.zeros_like(lam)
    t = np.arange(1, T + 1) / T
    for start in range(0, REPS, CHUNK):
        e = rng.standard_normal((CHUNK, T, M + K))
        lev = np.cumsum(e, axis=1)
        ylag = np.concatenate([np.zeros((CHUNK, 1, M)), lev[:, :-1, :M]], axis=1)
        z = np.concatenate([e[:, :, :M], ylag, lev[:, :, M:], np.ones((CHUNK, T, 1)),
                            np.broadcast_to(t[None, :, None], (CHUNK, T, 1))], axis=2)
        Mm = np.swapaxes(z, 1, 2) @ z
        for model in range(5):
            for m in range(1, M + 1):
                for k in range(K + 1):
                    lam[model, m, k, start:start + CHUNK], tra[model, m, k, start:start + CHUNK] = \
                        stats(Mm, model, m, k)
        print("reps", start + CHUNK, file=sys.stderr)
    for name, sim, udf in (("lamtab.txt", lam, UDF_LAM), ("tratab.txt", tra, UDF_TRA)):
        q = np.quantile(sim, 0.95, axis=3)
        with open("src/main/assets/" + name, "w") as f:
            for model in range(5):
                for b in range(12):
                    m = 12 - b
                    cols = [udf[model][b]] + [round(q[model, m, k], 2) for k in range(1, K + 1)]
                    f.write(" ".join("%.2f" % v for v in cols) + "\n")
        if "--check" in sys.argv:
            for model in range(5):
                print(name, "model", model + 1, "k=0 simulated vs UDF:",
                      [("%.2f/%.2f" % (q[model, 12 - b, 0], udf[model][b])) for b in (0, 6, 10, 11)])


if __name__ == "__main__":
    main()
