/*
 * Accumulates per-class totals from method-level metrics. Each updateMetrics call adds one
 * method's lines, complexity, index and comment density, and increments the method count. The
 * averages divide the index and density totals by that count, so every call must pass one method's
 * values.
 */
package org.alnevan;

public class ClassMetrics {
    private String className;
    private int totalLOC = 0;
    private int totalCyclo = 0;
    private double totalMI = 0;
    private double totalCommentDensity = 0;
    private int methodCount = 0;

    public ClassMetrics(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public int getTotalLOC() {
        return totalLOC;
    }

    public int getTotalCyclo() {
        return totalCyclo;
    }

    public double getTotalMI() {
        return totalMI;
    }

    public double getTotalCommentDensity() {
        return totalCommentDensity;
    }

    public int getMethodCount() {
        return methodCount;
    }

    public void updateMetrics(int loc, int cyclo, double mi, double commentDensity) {
        this.totalLOC += loc;
        this.totalCyclo += cyclo;
        this.totalMI += mi;
        this.totalCommentDensity += commentDensity;
        this.methodCount++;
    }

    /**
     * Returns 0 instead of dividing by zero when no method has been recorded.
     */
    public double getAverageMI() {
        return methodCount == 0 ? 0 : totalMI / methodCount;
    }

    public double getAverageCommentDensity() {
        return methodCount == 0 ? 0 : totalCommentDensity / methodCount;
    }
}
