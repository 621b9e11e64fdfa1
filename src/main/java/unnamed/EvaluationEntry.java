/*
 * An immutable value holder: the score and the three drawing flags are set once in the constructor
 * and read directly from the public final fields.
 */
package unnamed;

/**
 * One bar of the evaluation chart: the score and the flags it is drawn with.
 */
public class EvaluationEntry {
    public final float evaluation;
    public final boolean arrowDown;
    public final boolean yellowFlag;
    public final boolean redFlag;

    public EvaluationEntry(float evaluation, boolean arrowDown, boolean yellowFlag, boolean redFlag) {
        this.evaluation = evaluation;
        this.arrowDown = arrowDown;
        this.yellowFlag = yellowFlag;
        this.redFlag = redFlag;
    }
}
