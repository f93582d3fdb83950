/*
 * Holds three Halstead values set once by the constructor, of which only the volume can be read
 * back.
 */
package org.alnevan;

public class HalsteadMetrics {
    private double vocabulary;
    private double length;
    private double volume;

    public HalsteadMetrics(double vocabulary, double length, double volume) {
        this.vocabulary = vocabulary;
        this.length = length;
        this.volume = volume;
    }

    public double getVolume() {
        return volume;
    }
}
