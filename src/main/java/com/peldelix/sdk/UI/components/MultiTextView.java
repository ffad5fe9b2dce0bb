/*
 * Draws a sequence of styled text runs, each with its own typeface, size, colour and optional
 * offset outline, flowing word by word across lines. Measuring resets every run to its given size
 * and wraps words into lines. While there are more lines than maxLines, it shrinks every run by 5%
 * and wraps again. It records each line's width, height and largest stroke. Drawing replays the
 * same wrapping against those recorded widths, so onDraw depends on onMeasure having run with the
 * current texts, which is why addText and clear request a new layout.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;

public class MultiTextView extends View {
	private ArrayList<Text> texts = new ArrayList<Text>();
	private int gravity = Gravity.LEFT;
	private int maxLines = Integer.MAX_VALUE;

	/**
	 * These three lists run in parallel, one entry per wrapped line, and are filled by onMeasure
	 * and read by onDraw.
	 */
	private ArrayList<Integer> lineMaximumStrokes = new ArrayList<Integer>();
	private ArrayList<Integer> lineWidths = new ArrayList<Integer>();
	private ArrayList<Integer> lineHeights = new ArrayList<Integer>();

	/**
	 * Scratch state shared by the wrapping loop in onMeasure. lastSpaceWidth is the trailing space
	 * to remove when a line closes.
	 */
	private int availableWidth;
	private int lineMaxStroke;
	private int lineWidth;
	private int lineHeight;
	private int spaceWidth;
	private int lastSpaceWidth;
	private FontMetrics fontMetrics = new FontMetrics();

	public MultiTextView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int wMode = MeasureSpec.getMode(widthMeasureSpec);
		final int wSize = MeasureSpec.getSize(widthMeasureSpec);
		final int hMode = MeasureSpec.getMode(heightMeasureSpec);
		final int hSize = MeasureSpec.getSize(heightMeasureSpec);

		// Natural width counts a space per word, minus one trailing space. E.g. words 30 and 40
		// with space 5: 10 + 70 - 5 = 75, plus padding. Each measure starts from the given sizes.
		int width = getPaddingLeft() + getPaddingRight();
		spaceWidth = 0;
		for(Text text : texts) {
			// Undoes any shrinking from an earlier measure before the natural width is computed.
			text.reset();
			spaceWidth = text.spaceWidth;
			width += spaceWidth * text.words.length;
			for(int wordWidth : text.wordWidths) width += wordWidth;
		}
		width -= spaceWidth;
		// With UNSPECIFIED, the natural width is kept.
		switch(wMode) {
			case MeasureSpec.EXACTLY: {
				width = wSize;
				break;
			}
			case MeasureSpec.AT_MOST: {
				width = Math.min(width, wSize);
				break;
			}
		}

		// Clamped to zero when the padding is wider than the view.
		availableWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());

		// Lay out words into lines, shrinking all texts until they fit in maxLines
		do {
			lineMaximumStrokes.clear();
			lineWidths.clear();
			lineHeights.clear();
			lineMaxStroke = 0;
			lineWidth = 0;
			lineHeight = 0;
			spaceWidth = 0;
			lastSpaceWidth = 0;
			for(Text text : texts) {
				text.foreground.getFontMetrics(fontMetrics);
				spaceWidth = text.spaceWidth;
				for(int wordWidth : text.wordWidths) {
					// lineWidth already includes a space after each placed word. Example: width
					// 100, space 5, words 40, 40, 40. After the first two words the line is 45 and
					// then 90. The third word gives 130 > 100, so it wraps, and the line is
					// recorded as 85.
					if(lineWidth + wordWidth <= availableWidth) {
						lineMaxStroke = Math.max(lineMaxStroke, (int)text.strokeSize);
						lineWidth += (lastSpaceWidth = spaceWidth) + wordWidth;
						// Line height is the font's top-to-bottom extent plus the largest stroke
						// on the line so far.
						lineHeight = Math.max(lineHeight, (int)(-fontMetrics.top + fontMetrics.bottom) + lineMaxStroke);
					} else {
						// Closes the current line without its trailing space, and starts a new
						// line with this word.
						lineMaximumStrokes.add(lineMaxStroke);
						lineWidths.add(lineWidth - lastSpaceWidth);
						lineHeights.add(lineHeight);
						lineMaxStroke = (int)text.strokeSize;
						lineWidth = (lastSpaceWidth = spaceWidth) + wordWidth;
						lineHeight = (int)(-fontMetrics.top + fontMetrics.bottom) + lineMaxStroke;
					}
				}
			}
			// The last line is still open after the loop, so it is recorded here.
			lineMaximumStrokes.add(lineMaxStroke);
			lineWidths.add(lineWidth - lastSpaceWidth);
			lineHeights.add(lineHeight);

			// With the default maxLines, the loop never shrinks. Otherwise each pass scales every
			// run down and wraps again from scratch.
			if(lineWidths.size() > maxLines)
				for(Text text : texts)
					text.shrink();
			else
				break;
		} while(true);

		int height = getPaddingTop() + getPaddingBottom();
		for(int lineHeight : lineHeights)
			height += lineHeight;

		switch(hMode) {
			case MeasureSpec.EXACTLY: {
				height = hSize;
				break;
			}
			case MeasureSpec.AT_MOST: {
				height = Math.min(height, hSize);
				break;
			}
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// There is at least one entry after any measure, because the last line is always recorded.
		int xOffset = calculateXOffset(lineWidths.get(0));
		// First baseline: the top padding plus the line height minus half its stroke. Each word
		// then lifts by fontMetrics.bottom.
		int yOffset = getPaddingTop() + lineHeights.get(0) - lineMaximumStrokes.get(0) / 2;
		int wordOffset = 0;
		int line = 0;
		for(Text text : texts) {
			text.foreground.getFontMetrics(fontMetrics);
			spaceWidth = text.spaceWidth;
			for(int word = 0; word < text.words.length; word++) {
				String string = text.words[word];
				int stringWidth = text.wordWidths[word];
				// This mirrors the measure step. With the line of 85 above, words at offsets 0 and
				// 45 fit (45 + 40 = 85), and the third at 90 moves on. The size check keeps the
				// index inside the recorded lines.
				if(wordOffset + stringWidth > lineWidths.get(line) && lineWidths.size() > line + 1) {
					line++;
					xOffset = calculateXOffset(lineWidths.get(line));
					yOffset += lineHeights.get(line);
					wordOffset = 0;
				}
				wordOffset += spaceWidth + stringWidth;
				// The outline is drawn first, shifted by the stroke offsets, so the fill paints
				// over it.
				if(text.background != null)
					canvas.drawText(string, xOffset + stringWidth / 2 + text.strokeXOffset,
							yOffset - fontMetrics.bottom + text.strokeYOffset, text.background);
				// The paints centre text on x, so the word's left edge plus half its width gives
				// its middle.
				canvas.drawText(string, xOffset + stringWidth / 2, yOffset - fontMetrics.bottom, text.foreground);
				xOffset += spaceWidth + stringWidth;
			}
		}
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}

	/**
	 * Only exact LEFT, RIGHT or CENTER values match. Combined flags fall to the left-aligned
	 * default. CENTER ignores the padding.
	 */
	private int calculateXOffset(int lineWidth) {
		int xOffset;
		switch(gravity) {
			case Gravity.RIGHT: {
				xOffset = getWidth() - getPaddingRight() - lineWidth;
				break;
			}
			case Gravity.CENTER: {
				xOffset = (getWidth() - lineWidth) / 2;
				break;
			}
			case Gravity.LEFT:
			default: {
				xOffset = getPaddingLeft();
			}
		}
		return xOffset;
	}

	public void addText(String text, Typeface typeface, int textSize, int colour) {
		addText(text, typeface, textSize, colour, 0, 0, 0, 0);
	}

	public void addText(String text, Typeface typeface, int textSize, int colour, int strokeColour, int strokeSize,
						int strokeXOffset, int strokeYOffset) {
		// Empty strings are ignored, so no run has zero words.
		if(!text.isEmpty()) {
			texts.add(new Text(text, typeface, textSize, colour, strokeColour, strokeSize, strokeXOffset, strokeYOffset));
			requestLayout();
			invalidate();
		}
	}

	public void clear() {
		texts.clear();
		requestLayout();
		invalidate();
	}

	private class Text {
		/**
		 * Each shrink pass multiplies the size, stroke and offsets by this factor.
		 */
		private static final float SHRINK_MULTIPLIER = 0.95f;
		private Paint foreground;
		private Paint background;
		private float textSize;
		private float strokeSize;
		private float strokeXOffset;
		private float strokeYOffset;
		private final float givenTextSize;
		private final float givenStrokeSize;
		private final float givenStrokeXOffset;
		private final float givenStrokeYOffset;
		private String[] words;
		private int[] wordWidths;
		private int spaceWidth;

		public Text(String text, Typeface typeface, int textSize, int colour, int strokeColour, int strokeSize,
					int strokeXOffset, int strokeYOffset) {
			this.textSize = textSize;
			// Paint strokes are centred on the glyph outline, so doubling the width puts the given
			// size outside the glyph.
			this.strokeSize = strokeSize * 2;
			this.strokeXOffset = strokeXOffset;
			this.strokeYOffset = strokeYOffset;
			// The constructor values are kept so that reset() can undo any number of shrinks.
			givenTextSize = this.textSize;
			givenStrokeSize = this.strokeSize;
			givenStrokeXOffset = this.strokeXOffset;
			givenStrokeYOffset = this.strokeYOffset;

			foreground = new Paint(Paint.ANTI_ALIAS_FLAG);
			foreground.setTextAlign(Paint.Align.CENTER);
			foreground.setTypeface(typeface);
			foreground.setColor(colour);

			// Only a nonzero stroke gets an outline paint. A null background means the fill is
			// drawn alone.
			if(strokeSize != 0) {
				background = new Paint(Paint.ANTI_ALIAS_FLAG);
				background.setTextAlign(Paint.Align.CENTER);
				background.setStyle(Paint.Style.STROKE);
				background.setTypeface(typeface);
				background.setColor(strokeColour);
			}

			// Splits on single spaces. Repeated spaces give empty words, and each still adds a
			// space's width.
			words = text.split(" ");
			wordWidths = new int[words.length];
			update();
		}

		private void reset() {
			textSize = givenTextSize;
			strokeSize = givenStrokeSize;
			strokeXOffset = givenStrokeXOffset;
			strokeYOffset = givenStrokeYOffset;
			update();
		}

		private void shrink() {
			textSize *= SHRINK_MULTIPLIER;
			strokeSize *= SHRINK_MULTIPLIER;
			strokeXOffset *= SHRINK_MULTIPLIER;
			strokeYOffset *= SHRINK_MULTIPLIER;
			update();
		}

		private void update() {
			foreground.setTextSize(textSize);

			if(background != null) {
				background.setTextSize(textSize);
				background.setStrokeWidth(strokeSize);
			}

			// The space is narrowed by the stroke while each word is widened by twice the stroke.
			// Example: stroke 4, space 10 becomes 6, and a 50-wide word becomes 58.
			spaceWidth = (int)(foreground.measureText(" ") - strokeSize);

			for(int word = 0; word < words.length; word++)
				wordWidths[word] = (int)(foreground.measureText(words[word]) + strokeSize * 2);
		}
	}
}
