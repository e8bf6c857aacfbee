/*
 * Callback interface that reports when a numbered step begins, ends or fails.
 */
package unnamed;

public interface StepListener {
	void onStepBegin(int stepId);
	void onStepEnd(int stepId);
	void onStepFailed(int stepId);
}
