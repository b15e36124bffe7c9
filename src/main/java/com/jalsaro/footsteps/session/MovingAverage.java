package com.jalsaro.footsteps.session;

/** Calculate moving averages with 5 sample circular buffer, which may be used to calculate
 * step rates, speeds and paces.
 */
public class MovingAverage {
    
    // Declaration of an array of sensor readings
    protected double[] samples;
    
    // Index of current sensor reading in array
    protected int index;
    
    // Running sum of 5 most recent sensor readings, each divided by 5
    protected double runningSum;
    
    // Previous running sum
    protected double previousSum;
    
    // Constructor
    public MovingAverage() {
        
        // Instantiate an array of sensor readings
        samples = new double[5];
        
        // Initialize member variables
        reset();
    }
    
    // Reset contents of array to zero
    public final void reset() {
        
        // Reset array index
        index = 0;
        
        // Reset array sample values
        for (int i = 0; i < 5; ++i) {
            // The length 5 is hard-coded here, in the constructor and in the wrap test of
            // addSample. All three must change together.
            samples[i] = 0;
        }
        
        // Reset input and running total to zero
        runningSum = 0;
        // Example after a reset: addSample(10) sets runningSum to 2 and leaves previousSum at 0,
        // so getAverage returns 1. It takes six samples before both sums cover a full buffer.
        previousSum = 0;
    }
    
    // Add sample to array
    public final void addSample(double input) {
        
        // Save previous running sum
        previousSum = runningSum;
        
        // Equal weighted average, most recent input is added to sum
        // and oldest element in buffer is removed.
        
        // Remove oldest sample from sum
        runningSum -= samples[index];
        
        // Calculate new sample
        samples[index] = input / 5;
        
        // Add to running sum
        runningSum += samples[index];
        
        // Increment index
        ++index;
        
        // Wrap index at 5
        if (index == 5) {
            // index always stays within 0–4. Samples are stored already divided by 5, so
            // runningSum is the mean of the last five inputs.
            index = 0;
        }
    }
    
    // Return moving average over the sample array
    public final double getAverage() {
        
        // Return average of current and previous sums
        return (runningSum + previousSum) / 2;
    }
}
