package com.jalsaro.footsteps;

/**
 * The free edition's screen base. The daily step limit itself is kept by StepTracker from
 * FootstepsApplication's licence result.
 */
public class FreeEditionActivity extends ToolbarActivity {
}
