/*
 * Plain holder of four doubles, start, end, step and offset, all 0.0 until set; nothing here
 * checks that end follows start or that step is positive.
 */
package com.cyvevex.dp4mobile.common.models.activation.timer;

/** One step of a card timer: start, end, step and offset. */
public class TimerEntry {
    private double start;
    private double end;
    private double step;
    private double offset;

    public double getStart() {
        return start;
    }

    public void setStart(double start) {
        this.start = start;
    }

    public double getEnd() {
        return end;
    }

    public void setEnd(double end) {
        this.end = end;
    }

    public double getStep() {
        return step;
    }

    public void setStep(double step) {
        this.step = step;
    }

    public double getOffset() {
        return offset;
    }

    public void setOffset(double offset) {
        this.offset = offset;
    }
}
