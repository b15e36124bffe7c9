/*
 * Subclass of FlPedometerActivity that adds no members of its own.
 */
package com.jalsaro.footsteps;

public class PedometerService extends FlPedometerActivity {
}
