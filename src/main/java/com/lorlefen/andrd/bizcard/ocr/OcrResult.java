/*
 * A plain holder for the OCR output of one card side: the side, the full text and its lines. It
 * checks nothing, and each field is 0 or null until its setter runs.
 */
package com.lorlefen.andrd.bizcard.ocr;

import com.lorlefen.andrd.bizcard.parse.TextLine;

import java.util.List;

/**
 * The text read from one side of a card, whole and as lines.
 */
public class OcrResult {

    private int side;
    private String text;
    private List<TextLine> textLines;

    public int getSide() {
        return side;
    }
    public void setSide(int side) {
        this.side = side;
    }
    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }
    public List<TextLine> getTextLines() {
        return textLines;
    }
    public void setTextLines(List<TextLine> textLines) {
        this.textLines = textLines;
    }
}
