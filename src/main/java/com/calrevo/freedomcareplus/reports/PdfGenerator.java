/*
 * Lays out a report as a PDF with the PDFjet library, stacking labels, wrapped paragraphs, images,
 * tables and separators down the page, then lets the finished file be viewed or sent through
 * Android intents. Callers construct it, call setPageOrientation to create the first page, set the
 * fonts the text methods use, draw, and finish with closePdf or discardPdf. Most drawing methods
 * ask updateCurrentLinePosition for a vertical slot, which returns the slot's top and moves the
 * shared mCurrentLinePosition past it, starting a new bordered page when the item would cross the
 * bottom margin. Duty-code mode, chosen at construction, uses tighter spacing, never breaks pages
 * on its own, and decodes, rotates and rewrites photos before embedding them.
 */
package com.calrevo.freedomcareplus.reports;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import com.calrevo.freedomcareplus.R;
import com.pdfjet.Box;
import com.pdfjet.Cell;
import com.pdfjet.CompositeTextLine;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Image;
import com.pdfjet.Line;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.Paragraph;
import com.pdfjet.Point;
import com.pdfjet.Table;
import com.pdfjet.TextColumn;
import com.pdfjet.TextLine;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PdfGenerator {
	
	private static String TAG = "PdfGenerator";

	// Positions are measured from the upper left corner of the page; the current line position
	// decides when a new page has to be started.

	// Static Paragraph margins and spacing
	private static float INTERLINE_SPACING = 6.0f;
	/**
	 * Serves both as the default left indent and as the default gap between paragraphs in wrapped
	 * text columns.
	 */
	private static final float DEFAULT_PARAGRAPH_SPACING = 20.0f;
	/**
	 * Horizontal gap between a label's right edge and the start of its value.
	 */
	private static final float SPACE_AFTER_COLON = 5;
	/**
	 * Static and reset by each constructor (20 for duty codes, 30 otherwise); it is both the top
	 * line of a new page and the distance kept clear above the bottom edge.
	 */
	private static float PAGE_TOP_BOTTOM_MARGIN = 50.0f;
	
	// length of the short line separator
	private static final float SEP_LINE_LENGTH = 190f;
	
	/**
	 * Target height for the file image in setMultipleCenteredTitleImages; that image is only ever
	 * scaled down to it, never enlarged.
	 */
	private static final float TITLE_IMAGE_HEIGHT = 120f;

	// Duty code specific
	private static final float SCALED_IMAGE_FACTOR = 0.5f;
	/**
	 * Border flags for createCell: ALL_BORDER equals MASK_ALL_SIDES, which leaves a cell's borders
	 * at the Cell defaults, while NO_BORDER switches all four sides off.
	 */
	public static final int ALL_BORDER = 0xf0000;
	public static final int NO_BORDER = 0x00000;
	
	private Context mContext;
	/**
	 * Stays null if the output file cannot be opened.
	 */
	private FileOutputStream mFos = null;
	private File mPdfFile = null;
	/**
	 * Fonts and images are created against this document, so it must exist before any font setter
	 * or image method runs.
	 */
	private PDF mPdf = null;
	/**
	 * Page being drawn on; null until setPageOrientation, and replaced by newPage.
	 */
	private Page mPage = null;
	private Font mNormalFont = null;
	private Font mBoldFont = null;
	private Font mBoldItalicFont = null;
	private Font mTableHeaderFont = null;
	private Font mTableNormalFont = null;
	/**
	 * Distance from the page top where the next item will be placed; every layout method reads or
	 * advances it.
	 */
	private float mCurrentLinePosition = 0;
	/**
	 * Cached once in setPageOrientation; needNewPage compares against it, and later pages reuse
	 * the same page type.
	 */
	private float mPageHeight = 0;
	/**
	 * Left x of most items; drawBorder also insets the border by half of it.
	 */
	private float mIndent = DEFAULT_PARAGRAPH_SPACING;
	/**
	 * Kept so newPage can create pages of the same size as the first.
	 */
	private float [] mPageType = null;
	private boolean mDutyCodes = false;	//indicates that the PDF is used for duty code documents

	/**
	 * Opens the output file and wraps it in a buffered stream for the PDF writer; failures are
	 * only logged or printed, so construction always returns. It then sets the shared static
	 * spacing and margin and a start position for the chosen mode. No page exists yet, so
	 * setPageOrientation must follow.
	 */
	public PdfGenerator (Context c, String fileName, boolean dutyCode) {
		mContext = c;
		mPdfFile = new File (fileName);
		mDutyCodes = dutyCode;
		try {
			mFos = new FileOutputStream(mPdfFile);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "Cannot find/open file.");
			e.printStackTrace();
		}
		try {
			mPdf = new PDF (new BufferedOutputStream (mFos));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (dutyCode) {
			PdfGenerator.INTERLINE_SPACING = 5;
			PAGE_TOP_BOTTOM_MARGIN = 20.0f;
			// In duty mode this start value is replaced by the margin (20) once setPageOrientation
			// runs.
			mCurrentLinePosition = 15.0f;
		} 
		else {
			PdfGenerator.INTERLINE_SPACING = 6;
			PAGE_TOP_BOTTOM_MARGIN = 30.0f;
			mCurrentLinePosition = 30f;	
		}
	}
	
	/**
	 * Draws a 2-point orange rectangle inset half the indent on the left and right and 5 points at
	 * top and bottom. Example: indent 20 on a page 600 wide and 800 tall gives a box at (10, 5)
	 * sized 580 by 790. newPage calls it on the page being left, before mPage is replaced.
	 */
	public void drawBorder() throws Exception {
		double pageHeight = mPage.getHeight();
		double pageWidth = mPage.getWidth();
		double borderOffset = mIndent/2;
		Box box = new Box (borderOffset, 5, pageWidth-(borderOffset*2), pageHeight-10);
		box.setLineWidth(2.0);
		int orange = 0xffa500;
		box.setColor(orange);
		box.drawOn(mPage);
	}
	
	/**
	 * Creates the first page against the document, remembers its type for newPage and caches its
	 * height for page-break checks. Every drawing method draws on mPage, so this must be called
	 * before any of them.
	 */
	public void setPageOrientation (float [] pageType) throws Exception {
		mPage = new Page (mPdf, pageType);
		mPageType = pageType;
		mPageHeight = mPage.getHeight();
		if (mDutyCodes) {
			mCurrentLinePosition = PAGE_TOP_BOTTOM_MARGIN;
		}
	}

	/**
	 * Each font setter builds a font bound to mPdf at the given size; the text methods expect the
	 * fonts they use to have been set beforehand.
	 */
	public void setNormalFontType (CoreFont font, float fontSize) throws Exception {
		mNormalFont = new Font (mPdf, font);
		mNormalFont.setSize(fontSize);
	}
	public void setBoldFontType (CoreFont font, float fontSize) throws Exception {
		mBoldFont = new Font (mPdf, font);
		mBoldFont.setSize(fontSize);	
	}
	public void setBoldItalicFontType (CoreFont font, float fontSize) throws Exception {
		mBoldItalicFont = new Font (mPdf, font);
		mBoldItalicFont.setSize(fontSize);
	}
	public void setTableHeaderFontType (CoreFont font, float fontSize) throws Exception {
		mTableHeaderFont = new Font (mPdf, font);
		mTableHeaderFont.setSize(fontSize);
	}
	public void setTableNormalFontType (CoreFont font, float fontSize) throws Exception {
		mTableNormalFont = new Font (mPdf, font);
		mTableNormalFont.setSize(fontSize);
	}
	
	/**
	 * Returns a separate font for one-off sizes, as putCompanyInfo uses, leaving the stored fonts
	 * unchanged.
	 */
	public Font createFont(CoreFont font, float fontSize) throws Exception {
		Font newFont = new Font (mPdf, font);
		newFont.setSize(fontSize);
		return newFont;
	}
	
	public Font getNormalFont() { return mNormalFont; }
	public Font getBoldFont() { return mBoldFont; }
	public Font getTableFont() { return mTableNormalFont; }
	public Font getTableHeaderFont() { return mTableHeaderFont; }
	
	/**
	 * Affects only items drawn afterwards, and the inset of later borders.
	 */
	public void setPageIndent (float indent) {
		mIndent = indent;
	}
	
	/**
	 * Draws a bold-italic line in the next slot; with justCenterLabel the line starts at the
	 * page's horizontal middle rather than being centered on its own width.
	 */
	public void setLabelTextLine(String textLine, boolean justCenterLabel) throws Exception {
		TextLine tl = new TextLine(mBoldItalicFont, textLine);
		float lineYposition = updateCurrentLinePosition(tl.getHeight());
		float xpos = mIndent;
		if (justCenterLabel) {
			xpos = mPage.getWidth() / 2;
		}
		tl.setLocation(xpos, lineYposition);
		tl.drawOn(mPage);
	}
	
	/**
	 * Normal-font line at the indent, in the next slot.
	 */
	public void setValueTextLine(String textLine) throws Exception {
		TextLine tl = new TextLine(mNormalFont, textLine);
		float lineYposition = updateCurrentLinePosition(tl.getHeight());
		tl.setLocation(mIndent, lineYposition);
		tl.drawOn(mPage);
	}
	
	/**
	 * Same as setValueTextLine but with a caller-chosen font and RGB color.
	 */
	public void setTextLineWithFontAndColor (Font f, int color, String textLine) throws Exception {
		TextLine tl = new TextLine(f, textLine);
		float lineYposition = updateCurrentLinePosition(tl.getHeight());
		tl.setColor(color);
		tl.setLocation(mIndent, lineYposition);
		tl.drawOn(mPage);
	}

	public void setCenteredURLLine(String text, String clickableText, String url) throws Exception {

		// Draws plain text followed by a blue, underlined link that opens url, centered as one
		// unit.
		TextLine tl = new TextLine (mNormalFont);
		tl.setText(text);
		TextLine linkTextLine = new TextLine (mNormalFont);
		linkTextLine.setText(clickableText);
		linkTextLine.setColor(0x0000ff);	// blue
		linkTextLine.setUnderline(true);
		linkTextLine.setURIAction(url);
		// this is required to make sure that the entire line is a single Composite object, so that
		// we can center the line (instead of centering just the first component).
		CompositeTextLine mCompositeTextLine = new CompositeTextLine(0, 0);
		mCompositeTextLine.addComponent(tl);
		mCompositeTextLine.addComponent(linkTextLine);
		// The composite is built at (0, 0) only so it can be measured; its real location is set
		// once the slot is reserved.
		float height = mCompositeTextLine.getHeight();
		float lineYposition = updateCurrentLinePosition(height);
		mCompositeTextLine.setLocation(mPage.getWidth()/2 - mCompositeTextLine.getWidth()/2 , lineYposition);
		mCompositeTextLine.drawOn(mPage);		
	}

	/**
	 * Uses the current indent, a column width leaving 10 points at the right, and the shared
	 * INTERLINE_SPACING after the block. Example: a page 600 wide with indent 20 gives a 570-point
	 * column.
	 */
	public void setWrappedValueTextLine (String label, String textLine, int alignment, Font font) throws Exception {
		double pageWidth = mPage.getWidth();
		float defaultIndent = mIndent;
		setWrappedValueTextLine(label, textLine, alignment, font, defaultIndent, pageWidth-defaultIndent-10, INTERLINE_SPACING, DEFAULT_PARAGRAPH_SPACING);
	}

	/**
	 * Left-aligned (alignment 0), normal-font variant with caller-chosen spacing.
	 */
	public void setWrappedValueTextLine (String label, String textLine, float interLineSpacing, float interParagraphSpacing) throws Exception {
		double pageWidth = mPage.getWidth();
		float defaultIndent = mIndent;
		double maxWidth = pageWidth-defaultIndent-10;
		setWrappedValueTextLine(label, textLine, 0, getNormalFont(), defaultIndent, maxWidth, interLineSpacing, interParagraphSpacing);
	}
	
	/**
	 * Builds one paragraph of an optional bold "label: " followed by the value, lays it into a
	 * column maxWidth wide, and reserves the column's reported height plus interLineSpacing before
	 * drawing at leftIndent. The page-break check covers the whole block, so it is not split
	 * across pages here. A null font falls back to the normal font.
	 */
	public void setWrappedValueTextLine (String label, String textLine, int alignment, Font font, float leftIndent, double maxWidth, float interLineSpacing, float interParagraphSpacing) throws Exception {
		Paragraph paragraph = new Paragraph();
		paragraph.setAlignment(alignment);
		// A null or empty label adds no label part, so only the value is drawn.
		if (label != null && label.length() > 0) {
			TextLine labelTextLine = new TextLine(mBoldFont, label+": ");
			paragraph.add (labelTextLine);
		}
		if (font == null) {
			font = mNormalFont;
		}
		TextLine valueTextLine  = new TextLine(font, textLine);
		paragraph.add(valueTextLine);
		TextColumn textColumn = new TextColumn();
		textColumn.setSize(maxWidth, 0.0);
		textColumn.setLineSpacing(1.0f);
		textColumn.setSpaceBetweenParagraphs(interParagraphSpacing);
		textColumn.addParagraph(paragraph);
		float lineYposition = updateCurrentLinePosition(textColumn.getSize().getHeight(), interLineSpacing);
		textColumn.setPosition(leftIndent, lineYposition);
		textColumn.drawOn(mPage);
	}
	
	/**
	 * Looks up the string resource and delegates to the String form.
	 */
	public void setCenteredLabelTextLine(int stringID, boolean underline) throws Exception {
		setCenteredLabelTextLine(mContext.getResources().getString(stringID), underline);
	}

	/**
	 * Bold-italic line, optionally underlined, centered on its own measured width.
	 */
	public void setCenteredLabelTextLine(String textLine, boolean underline) throws Exception {
		TextLine tl = new TextLine(mBoldItalicFont, textLine);
		tl.setUnderline(underline);
		float lineYposition = updateCurrentLinePosition(tl.getHeight());
		float textXCenter = mPage.getWidth()/2 - tl.getWidth()/2;
		tl.setLocation(textXCenter, lineYposition);
		tl.drawOn(mPage);
	}	
	
	/**
	 * The colon is added only when the value is non-empty, so an empty value leaves a bare label;
	 * value must not be null. The value starts 5 points past the label's width: indent 20 and a
	 * label 40 wide put it at x 65.
	 */
	public void setLabelValueTextLine(String label, String value) throws Exception {
		if (value.length() > 0) {
			label += ":";
		}
		TextLine labelTextLine = new TextLine(mBoldFont, label);
		float lineYposition = updateCurrentLinePosition(labelTextLine.getHeight());
		labelTextLine.setLocation(mIndent, lineYposition);
		labelTextLine.drawOn(mPage);

		TextLine valueTextLine  = new TextLine(mNormalFont, value);
		float labelEnd = mIndent + labelTextLine.getWidth() + SPACE_AFTER_COLON;
		valueTextLine.setLocation(labelEnd, lineYposition);
		valueTextLine.drawOn(mPage);
	}
	
	/**
	 * Draws two label/value pairs on one row, with the same colon rule as setLabelValueTextLine.
	 * The second label starts where the first value starts, plus half the page width when
	 * addSpaceBetweenColumns is set, or else 20 plus the first value's width. Example: indent 20,
	 * label1 40 wide and value1 30 wide put value1 at 65 and label2 at 115, or at 365 on a page
	 * 600 wide with the flag.
	 */
	public void setDoubleLabelValueTextLine (String label1, String value1, String label2, String value2, boolean addSpaceBetweenColumns) throws Exception {
		TextLine labelTextLine, valueTextLine;
		float labelEnd;
		float lineYposition;
		float defaultIndent = mIndent;
		
		if (value1.length() > 0) {
			label1 += ":";
		}
		if (value2.length() > 0) {
			label2 += ":";
		}
		
		labelTextLine = new TextLine(mBoldFont, label1);
		lineYposition = updateCurrentLinePosition(labelTextLine.getHeight());
		labelTextLine.setLocation(defaultIndent, lineYposition);
		labelTextLine.drawOn(mPage);

		valueTextLine  = new TextLine(mNormalFont, value1);
		labelEnd = defaultIndent + labelTextLine.getWidth() + SPACE_AFTER_COLON;
		valueTextLine.setLocation(labelEnd, lineYposition);
		valueTextLine.drawOn(mPage);

		labelTextLine = new TextLine(mBoldFont, label2);
		float spaceBetweenColumns;
		if (addSpaceBetweenColumns) {
			spaceBetweenColumns = mPage.getWidth()/2;
		} else {
			spaceBetweenColumns = 20.0f + valueTextLine.getWidth();
		}
		labelEnd = labelEnd + spaceBetweenColumns;
		labelTextLine.setLocation(labelEnd, lineYposition);
		labelTextLine.drawOn(mPage);
		
		valueTextLine = new TextLine(mNormalFont, value2);
		labelEnd = labelEnd + labelTextLine.getWidth() + SPACE_AFTER_COLON;
		valueTextLine.setLocation(labelEnd, lineYposition);
		valueTextLine.drawOn(mPage);
	}

	/**
	 * Draws the label at startXpos and its value after the widest label of the column
	 * (labelMaxWidth + 5), so values in one column line up whatever each label's own width.
	 * Returns the x where the value ends. The caller supplies the y, and the current line position
	 * is not moved.
	 */
	private float putComplexLine (TextLine labelTextLine, float startXpos, float labelMaxWidth, 
			String value, float lineYpos, Font valueFont) throws Exception {
		labelTextLine.setLocation(startXpos, lineYpos);
		labelTextLine.drawOn(mPage);
		float valueXpos = startXpos + labelMaxWidth + SPACE_AFTER_COLON;
		TextLine valueTextLine = new TextLine (valueFont, value);
		valueTextLine.setPosition(valueXpos, lineYpos);
		valueTextLine.drawOn(mPage);
		valueXpos += valueTextLine.getWidth();
		return valueXpos;
	}

	// Interface Note: insists that the left and right IDs and values are arranged in matched order.
	public void createComplexHeader (int[] leftIDs, String[] leftValues, int[] rightIDs, String[] rightValues) throws Exception {

		// The row count is the longer of the two ID arrays; the shorter side is left blank on the
		// extra rows. Each value array must be at least as long as its ID array, since both are
		// indexed by the same i.
		int maxLine = leftIDs.length;
		if (rightIDs.length > maxLine) {
			maxLine = rightIDs.length;
		}
		float defaultIndent = mIndent;
		float rightStartColumn = mPage.getWidth()/2;

		TextLineArray leftLabels = new TextLineArray (mBoldFont, leftIDs);
		TextLineArray rightLabels = new TextLineArray (mBoldFont, rightIDs);
		String leftValue, rightValue;
		for (int i = 0; i < maxLine; i++) {
			// The slot height passed is INTERLINE_SPACING, not the text height, and the same
			// spacing is added again, so rows sit two spacings apart: 12 points when the spacing
			// is 6.
			float lineYpos = updateCurrentLinePosition(INTERLINE_SPACING);
			if (i < leftIDs.length) {
				leftValue = leftValues[i];
				TextLine labelTextLine = leftLabels.getLine(i);
				// for left line
				putComplexLine(labelTextLine, defaultIndent, leftLabels.getMaxWidth(), leftValue, lineYpos, mNormalFont);
			}
			if (i < rightIDs.length) {
				rightValue = rightValues[i];
				// for right line
				TextLine labelTextLine = rightLabels.getLine(i);
				putComplexLine(labelTextLine, rightStartColumn, rightLabels.getMaxWidth(), rightValue, lineYpos, mNormalFont);
			}
		}
	}

	/**
	 * One-column form of createComplexHeader, with the same two-spacing step per row; leftValues
	 * must be at least as long as leftIDs.
	 */
	public void createComplexHeaderLeftSideOnly (int[] leftIDs, String[] leftValues) throws Exception {
		int maxLine = leftIDs.length;
		float defaultIndent = mIndent;
		TextLineArray leftLabels = new TextLineArray (mBoldFont, leftIDs);
		String leftValue;
		for (int i = 0; i < maxLine; i++) {
			leftValue = leftValues[i];
			TextLine labelTextLine = leftLabels.getLine(i);
			// for left line
			float lineYpos = updateCurrentLinePosition(INTERLINE_SPACING);
			putComplexLine(labelTextLine, defaultIndent, leftLabels.getMaxWidth(), leftValue, lineYpos, mNormalFont);
		}
	}

	// pass in an array of label IDs and an array of value IDs.
	// generates a column of label/value lines starting at xpos, followed by optional text and the logo.
	public void putCompanyInfo(int[] infoLabels, int[] infoValues, float xpos, String customText, boolean hasPhotoTimeDate) throws Exception {

		// create a label/data line, one at a time.

		Resources res = mContext.getResources();

		// Create a textlineArray, to measure the width, and automatically calculate height.
		Font myLabelFont = createFont (CoreFont.HELVETICA_BOLD, 7);
		// Labels and values use fixed 7-point Helvetica whatever the stored fonts are.
		Font myDataFont = createFont (CoreFont.HELVETICA, 7);

		// The label lines carry colons and record their widest width, so every value starts at the
		// same x. infoValues is indexed by the same i and must have at least as many entries as
		// infoLabels.
		TextLineArray labels = new TextLineArray (myLabelFont, infoLabels);
		String value;
		float lineYposition, valueXEnd, maxValueXEnd=0f;
		for (int i=0; i<labels.length(); i++) {
			TextLine labelTextLine = labels.getLine(i);
			// for each label line individually.
			value = res.getString(infoValues[i]);

			// An interline distance of 2 instead of INTERLINE_SPACING packs these rows tighter;
			// each row's slot is its label's height.
			lineYposition = updateCurrentLinePosition(labelTextLine.getHeight(), 2);
			valueXEnd = putComplexLine(labelTextLine, xpos, labels.getMaxWidth(), value, lineYposition, myDataFont);
			if (valueXEnd > maxValueXEnd) {
				maxValueXEnd = valueXEnd;
			} 
		}
		// Duty mode uses a fixed 400-point text width; otherwise text runs to 10 points short of
		// the page's right edge.
		float textWidth = 400;
		if (!mDutyCodes) {
			textWidth = mPage.getWidth() - xpos - 10;
		}

		// Does the name title need signature time/date info?
		if (hasPhotoTimeDate) {
			// Wrapped in the 7-point data font with interline distance 2, like the rows above.
			setWrappedValueTextLine(null, mContext.getResources().getString(R.string.report_sig_photo_time_statement), 
					0, myDataFont, xpos, textWidth, 2, DEFAULT_PARAGRAPH_SPACING);
		}

		// Print an optional custom text or do nothing if customText parameter is null.
		if (customText != null) {
			setWrappedValueTextLine(null, customText, 
					0, myDataFont, xpos, textWidth, 2, DEFAULT_PARAGRAPH_SPACING);
		}

		// put logo below the company info
		Point logoPoint = new Point(xpos, mCurrentLinePosition);
		// The logo is drawn at the current position, scaled down to 200 points wide in duty mode
		// or 300 otherwise. Its height is not added to the current line position and no page-break
		// check is made for it.
		if (mDutyCodes) {
			setImageFromResource(R.drawable.report_logo, 1, logoPoint, 200);
		} else {
			setImageFromResource(R.drawable.report_logo, 1, logoPoint, 300);		
		}
	}

	// draws the schedule and clock in/out percentages on two lines, starting at pos.
	public void putPercentages (Point pos, int schedPercent, int clockinPercent) throws Exception {
		// Draws at the absolute point pos and leaves the current line position unchanged. The
		// second line sits one line height plus INTERLINE_SPACING below the first, and each value
		// is colored by getSchedulePercentageColor.
		Resources res = mContext.getResources();
		String labelText;
		TextLine labelTextLine;
		TextLine valueTextline;
		String valueText;
		// Two trailing spaces keep the value apart from the label inside the composite line.
		labelText = res.getString(R.string.report_sched_percent_label) + "  ";
		labelTextLine = new TextLine(mBoldFont, labelText);
		valueText = Integer.toString(schedPercent) + "%";
		valueTextline = new TextLine (mNormalFont, valueText);
		valueTextline.setColor(getSchedulePercentageColor (schedPercent));
		CompositeTextLine compositeLine = new CompositeTextLine (pos.getX(), pos.getY());
		compositeLine.addComponent(labelTextLine);
		compositeLine.addComponent(valueTextline);
		compositeLine.drawOn(mPage);
		float lineYPos = pos.getY() + compositeLine.getHeight() + INTERLINE_SPACING;

		labelText = res.getString(R.string.report_clock_in_out_percent_label) + "  ";
		labelTextLine = new TextLine(mBoldFont, labelText);
		valueText = Integer.toString(clockinPercent) + "%";		
		valueTextline = new TextLine (mNormalFont, valueText);
		valueTextline.setColor(getSchedulePercentageColor (clockinPercent));
		compositeLine = new CompositeTextLine (pos.getX(), lineYPos);
		compositeLine.addComponent(labelTextLine);
		compositeLine.addComponent(valueTextline);
		compositeLine.drawOn(mPage);
	}

	/**
	 * Label and space-prefixed value are joined into one composite; tabToCenter starts it at the
	 * page's middle, otherwise it is centered on its combined width.
	 */
	public void setCenteredLabelValueTextLine(String label, String value, boolean tabToCenter) throws Exception {
		value = String.format(" %s", value);
		TextLine labelTextLine = new TextLine(mBoldFont, label);
		TextLine valueTextLine  = new TextLine(mNormalFont, value);
		CompositeTextLine tl = new CompositeTextLine(0, 0);
		tl.addComponent(labelTextLine);
		tl.addComponent(valueTextLine);
		float lineYposition = updateCurrentLinePosition(tl.getHeight());
		float textXCenter = mPage.getWidth()/2;
		if (!tabToCenter) {
			textXCenter -= (tl.getWidth()/2);
		}
		tl.setLocation(textXCenter, lineYposition);
		tl.drawOn(mPage);
	}

	/**
	 * Centers the asset image 10 points from the top and sets the current position absolutely to
	 * the image height plus 30, discarding the previous position.
	 */
	public void setCenteredTitleImageFromAssets (String filePath, int imageType) throws Exception {
		Image image = new Image (mPdf, mContext.getAssets().open(filePath), imageType);
		image.setLocation(mPage.getWidth()/2 - image.getWidth()/2, 10);
		mCurrentLinePosition = image.getHeight() + 30;
		image.drawOn(mPage);
	}

	/**
	 * Same as the asset form, reading a raw resource instead.
	 */
	public void setCenteredTitleImageFromResource (int resourceID, int imageType) throws Exception {
		Image image = new Image (mPdf, mContext.getResources().openRawResource(resourceID), imageType);
		image.setLocation(mPage.getWidth()/2 - image.getWidth()/2, 10);
		mCurrentLinePosition = image.getHeight() + 30;
		image.drawOn(mPage);
	}

	/**
	 * Draws at the given point, shrinking only when the image is wider than maxScaleWidth: a
	 * 400-wide image with a maximum of 200 gets scale 0.5. The current line position is not
	 * changed.
	 */
	public void setImageFromResource (int resourceID, int imageType, Point position, float maxScaleWidth) throws Exception {
		Image image = new Image (mPdf, mContext.getResources().openRawResource(resourceID), imageType);
		float scale = 1;
		if (image.getWidth() > maxScaleWidth) {
			scale = maxScaleWidth/image.getWidth();
			image.scaleBy(scale);
		}
		image.setLocation(position.getX(), position.getY());
		image.drawOn(mPage);
	}

	/**
	 * The file image is scaled to at most TITLE_IMAGE_HEIGHT tall (width 0 means no width limit)
	 * with its right edge 5 points left of center; the resource image starts 5 points right of
	 * center; both sit 10 points from the top. The current position becomes the taller height plus
	 * 30. When the file image is null, only the resource image is drawn.
	 */
	public void setMultipleCenteredTitleImages (String filePath, int resourceID, int imageType) throws Exception {
		float centerOfPage;
		float calculatedImageHeight;
		float twinImageSpacing = 5;

		centerOfPage = mPage.getWidth()/2;
		Image image1 = createImageFromFilePath(filePath, 0, TITLE_IMAGE_HEIGHT);
		Image image2 = new Image (mPdf, mContext.getResources().openRawResource(resourceID), imageType);

		if (image1 != null) {
			image1.setLocation(centerOfPage - twinImageSpacing - image1.getWidth(), 10);
		}
		image2.setLocation(centerOfPage + twinImageSpacing, 10);
		if (image1 != null && image1.getHeight() > image2.getHeight()) {
			calculatedImageHeight = image1.getHeight();
		}
		else {
			calculatedImageHeight = image2.getHeight();
		}
		mCurrentLinePosition = calculatedImageHeight + 30;
		if (image1 != null) {
			image1.drawOn(mPage);
		}
		image2.drawOn(mPage);
	}

	public void setImageFromAssets (String filePath, int imageType) throws Exception {
		Image image = new Image (mPdf, mContext.getAssets().open(filePath), imageType);
		float imageXposition = mIndent;
		// The image is placed INTERLINE_SPACING above the top of its reserved slot.
		float imageYposition = updateCurrentLinePosition(image.getHeight())-INTERLINE_SPACING;
		image.setLocation(imageXposition, imageYposition);
		image.drawOn(mPage);
	}

	/**
	 * Returns a PDFjet image of the file scaled to fit within maxWidth by maxHeight, where a limit
	 * of zero or less leaves that side unconstrained. In duty mode it decodes a reduced bitmap,
	 * rotates it by its EXIF tag, re-encodes it to a cache file and embeds that; otherwise it
	 * reads only the dimensions and embeds the original file. Returns null only when the duty-mode
	 * decode fails.
	 */
	private Image createImageFromFilePath(String filePath, float maxWidth, float maxHeight) throws Exception {
		Image image;
		int imageType = 1;	// PNG
		int imageHeight = 0;
		int imageWidth = 0;

		BitmapFactory.Options bitmapoptions = new BitmapFactory.Options();
		Bitmap bitmap = null;
		
		// Duty reports need an accurate image WxL, for correct rotation.
		if (mDutyCodes) {
			// A sample size of 4 decodes at about a quarter of each dimension (4000x3000 becomes
			// about 1000x750), and ARGB_4444 uses half the bytes per pixel of ARGB_8888. These
			// reduced dimensions are the ones embedded and scaled.
			bitmapoptions.inSampleSize = 4;
			bitmapoptions.inPurgeable = true;
			bitmapoptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
			bitmap = BitmapFactory.decodeFile (filePath, bitmapoptions);
			if (bitmap == null) {
				return null;
			}
			imageHeight = bitmap.getHeight();
			imageWidth = bitmap.getWidth();
		}
		else {		// only read the image dimensions.
			// inJustDecodeBounds fills outWidth and outHeight without decoding pixels, so the
			// bitmap stays null on this path, which embeds the original file instead.
			bitmapoptions.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile (filePath, bitmapoptions);
			imageHeight = bitmapoptions.outHeight;
			imageWidth = bitmapoptions.outWidth;
		}

		// for duty reports, now we need to rotate the bitmap, and recalculate the dimensions.
		if ((mDutyCodes) &&
				(!filePath.toLowerCase(Locale.US).endsWith(".png"))) {
			// PNG files skip the EXIF check. Only ORIENTATION_ROTATE_90 is handled; the rotated
			// bitmap swaps width and height (1000x750 becomes 750x1000), which the scaling below
			// then uses. Any other orientation leaves the bitmap as decoded.
			ExifInterface exifInterface = new ExifInterface(filePath);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				Matrix matrix = new Matrix();
				matrix.preRotate(90);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, imageWidth, imageHeight, matrix,true);
				imageHeight = bitmap.getHeight();
				imageWidth = bitmap.getWidth();	//swapped.
			}
		}

		// The smaller ratio wins so that both limits hold. Example: 1000x750 with limits 200 by
		// 120 gives 0.2 and 0.16, so 0.16 and a 160x120 image. An unconstrained side keeps ratio
		// 1.
		float imageScale1 = 1, imageScale2 = 1, finalImageScale = 1;

		// set the correct scale for Jet, using the smaller of the width and height scales.
		if (maxWidth > 0) {
			imageScale1 = maxWidth/imageWidth;
		}
		if (maxHeight > 0) {
			imageScale2 = maxHeight/imageHeight;
		}

		if (imageScale1 < imageScale2) {
			finalImageScale = imageScale1;
		} else {
			finalImageScale = imageScale2;
		}

		Bitmap.CompressFormat compressFormat;
		// The extension decides both the re-encoding format and the PDFjet image type (1 for PNG,
		// 0 for JPEG); any extension other than .png, checked case-insensitively, is treated as
		// JPEG.
		if (filePath.toLowerCase(Locale.US).endsWith(".png")) {
			compressFormat = Bitmap.CompressFormat.PNG;
		} else {
			compressFormat = Bitmap.CompressFormat.JPEG;
			imageType = 0;	// JPG
		}

		// for duty reports, save off the bitmap to the file. (for pdfjet, we need to start from the file.)
		File pdfImageFile = null;
		if (mDutyCodes) {
			// The cache file "temppic" is overwritten on every call at quality 100 and read back
			// straight away below.
			pdfImageFile = new File (mContext.getCacheDir(), "temppic");
			FileOutputStream fos = new FileOutputStream (pdfImageFile);
			bitmap.compress(compressFormat, 100, fos);
			fos.close();
		} else {
			pdfImageFile = new File (filePath);
		}
		
		FileInputStream imageFile = new FileInputStream (pdfImageFile);
		image = new Image (mPdf, imageFile, imageType);
		imageFile.close();
		// A scale of 1 or more is ignored, so images are never enlarged: a 60-tall image with a
		// 120 limit stays 60 tall.
		if (finalImageScale < 1) {
			image.scaleBy (finalImageScale, finalImageScale);
		}

		return image;
	}
	
	
	public Point setLabeledJpgImage (int imageLabelID, String filePath, float maxWidth, float maxHeight) throws Exception {
		// Image and label are measured first so that the page-break check covers both before
		// anything is drawn. The label goes at the current position and the image below it after
		// INTERLINE_SPACING. The returned x is the wider of label and image (a width, with the
		// indent not added) and y is the absolute bottom of the image; the current line position
		// is not advanced.
		Point sizeUsed = new Point();	//where the next stuff can begin, after this image and its label.
		String imageLabelString = mContext.getResources().getString(imageLabelID);
		TextLine labelLine = new TextLine(mBoldItalicFont, imageLabelString);
		// see if we need to start a new page, even before we display the label!!!
		Image image = createImageFromFilePath(filePath, maxWidth, maxHeight);
		float pointHeight = image.getHeight() + labelLine.getHeight();
		if (needNewPage(pointHeight)) {
			newPage(true);
		}
		float imageXposition = mIndent;
		float imageYposition = mCurrentLinePosition + INTERLINE_SPACING + labelLine.getHeight();
		float labelXposition = mIndent;
		float labelYposition = mCurrentLinePosition;
		labelLine.setLocation(labelXposition, labelYposition);
		labelLine.drawOn(mPage);
		image.setLocation(imageXposition, imageYposition);
		image.drawOn(mPage);
		if (labelLine.getWidth() > image.getWidth()) {
			sizeUsed.setX(labelLine.getWidth());
		}
		else {
			sizeUsed.setX(image.getWidth());
		}
		sizeUsed.setY(image.getHeight() + imageYposition);
		return sizeUsed;
	}

	// you can only choose two columns of pictures in this scheme.
	public Point setLabeledJpgImages(int imageLabelID1, String filePath1, int imageLabelID2, String filePath2, 
			float horizontalOffset, float maxWidthForBoth, float maxHeightForBoth) throws Exception {

		// Lays two labeled photos side by side. The page-break check uses the taller label plus
		// the taller image, or plus maxHeightForBoth when either image is missing. The returned
		// point is the right edge of the second column and the bottom of the taller image; the
		// current line position is not advanced.
		Point minimumPointOnPage = new Point();
		String imageLabelString;
		imageLabelString = mContext.getResources().getString(imageLabelID1);
		TextLine labelLine1 = new TextLine(mBoldItalicFont, imageLabelString);
		imageLabelString = mContext.getResources().getString(imageLabelID2);
		TextLine labelLine2 = new TextLine(mBoldItalicFont, imageLabelString);

		// see if we need to start a new page, even before we display the label!!!
		float pointHeight = maxHeightForBoth;
		Image image1, image2;
		image1 = createImageFromFilePath(filePath1, maxWidthForBoth, maxHeightForBoth);
		image2 = createImageFromFilePath(filePath2, maxWidthForBoth, maxHeightForBoth);
		// A missing photo is logged, and its column then shows only its label.
		if (image1 == null || image2 == null) {
			Log.e(TAG, "Missing Photo: CG: " + image1 + " and Patient: " + image2);
		}
		if (image1 != null && image2 != null) {
			if (image1.getHeight() > image2.getHeight()) {
				pointHeight = image1.getHeight();
			}
			else {
				pointHeight = image2.getHeight();
			}
		}

		// the taller of the two labels goes above the photos.
		float labelHeight;
		if (labelLine1.getHeight() > labelLine2.getHeight()) {
			labelHeight = labelLine1.getHeight();
		}
		else {
			labelHeight = labelLine2.getHeight();
		}
		if (needNewPage(pointHeight + labelHeight)) {
			newPage(true);
		}
		float imageYposition = mCurrentLinePosition + INTERLINE_SPACING + labelHeight;
		float labelXposition2 = 0;
		float labelXposition1 = mIndent;		
		float labelYposition = mCurrentLinePosition;
		float width1 = labelLine1.getWidth();
		if (image1 != null && image1.getWidth() > width1) {
			width1 = image1.getWidth();
		}
		// Measured from x 0, not from the indent: label1 60 wide, image1 160 wide and an offset of
		// 40 put the second column at x 200.
		labelXposition2 = width1 + horizontalOffset;
		labelLine1.setLocation(labelXposition1, labelYposition);
		labelLine1.drawOn(mPage);
		if (image1 != null) {
			image1.setLocation(labelXposition1, imageYposition);
			image1.drawOn(mPage);
		}
		labelLine2.setLocation(labelXposition2, labelYposition);
		labelLine2.drawOn(mPage);
		if (image2 != null) {
			image2.setLocation(labelXposition2, imageYposition);
			image2.drawOn(mPage);
		}
		// The right edge comes from label2 when image2 is missing or narrower than its label.
		if (image2 == null || labelLine2.getWidth() > image2.getWidth()) {
			float xWidth = labelLine2.getWidth();
			minimumPointOnPage.setX(labelXposition2 + xWidth);
		}
		else {
			float xWidth = image2.getWidth();
			minimumPointOnPage.setX(labelXposition2 + xWidth);
		}
		float image1Height = (image1 != null) ? image1.getHeight() : 0;
		float image2Height = (image2 != null) ? image2.getHeight() : 0;
		if (image1Height > image2Height) {
			minimumPointOnPage.setY(image1Height + imageYposition);
		}
		else {
			minimumPointOnPage.setY(image2Height + imageYposition);
		}
		return minimumPointOnPage;
	}


	/**
	 * Reserves a slot of the image's height and draws the image INTERLINE_SPACING above the slot's
	 * top.
	 */
	public void setJpgImageFromFilePath (String filePath, float maxWidth, float maxHeight) throws Exception {
		Image image = createImageFromFilePath(filePath, maxWidth, maxHeight);

		float imageXposition = mIndent;
		float imageYposition = updateCurrentLinePosition(image.getHeight())-INTERLINE_SPACING;
		image.setLocation(imageXposition, imageYposition);
		image.drawOn(mPage);
	}

	/**
	 * Create a labeled image on the left side of the text block, and a paragraph of text
	 * to the right of the image, up to the right margin.
	 * **/
	public void setJpgImageWithSideWrappedText (int labelTextLineID, String filePath, int informationParagraphID, 
			float maxWidth, float maxHeight) throws Exception {
		// The label and image each reserve a slot; the paragraph's height is not added to the
		// current line position. The text column starts 40 points right of the image, ends 50
		// points from the right edge and is top-aligned with the label. Example: indent 20 and an
		// image 160 wide on a page 600 wide give a column at x 220, 330 wide.
		String imageLabelString;
		TextLine labelTextLine;
		float labelYposition;

		imageLabelString = mContext.getResources().getString(labelTextLineID);
		labelTextLine = new TextLine(mBoldItalicFont, imageLabelString);
		labelYposition = updateCurrentLinePosition(labelTextLine.getHeight());
		labelTextLine.setPosition(mIndent, labelYposition);
		labelTextLine.drawOn(mPage);
		Image image = createImageFromFilePath(filePath, maxWidth, maxHeight);
		float imageYposition = updateCurrentLinePosition(image.getHeight())-INTERLINE_SPACING;
		image.setLocation(mIndent, imageYposition);
		image.drawOn(mPage);

		Paragraph paragraph = new Paragraph();
		String informationParagraph = mContext.getResources().getString(informationParagraphID);
		TextLine infoTextLine = new TextLine (mBoldFont, informationParagraph);
		paragraph.add(infoTextLine);
		TextColumn column = new TextColumn();
		float textColumnLeftStart = mIndent + image.getWidth() + 40f;
		column.setSize(mPage.getWidth()-textColumnLeftStart-50, 0.0);
		column.setLineSpacing(1.0f);
		column.addParagraph(paragraph);
		column.setPosition(textColumnLeftStart, labelYposition);
		column.drawOn(mPage);
	}
	
	public Point setLabeledJpgImagesFromFilePath(int labelTextLine1, String filePath1, int labelTextLine2, String filePath2, 
			float maxWidth, float maxHeight, boolean placeSecondImageHalfWayAcross) throws Exception {
		// Labels are drawn at the current position without a page-break check, then the position
		// advances by the taller label. The images reserve a slot of the taller height and are
		// drawn INTERLINE_SPACING above its top; a missing image is skipped and counts as height
		// 0.
		String imageLabelString1;
		String imageLabelString2;
		TextLine labelTextLine, labelTextLineRight;
		float labelRXposition;

		Resources res = mContext.getResources();

		imageLabelString1 = res.getString(labelTextLine1);
		imageLabelString2 = res.getString(labelTextLine2);
		
		// The right column starts at the page's middle, or just past the first column's maximum
		// width plus 10.
		if (placeSecondImageHalfWayAcross) {
			labelRXposition = mPage.getWidth()/2;
		}
		else {
			labelRXposition = mIndent + maxWidth + 10f;
		}

		// assume all the rest of the page is emptyish.
		Point rightEdgePoint = new Point();
		rightEdgePoint.setX(labelRXposition + maxWidth + 10f);
		rightEdgePoint.setY(mCurrentLinePosition);

		labelTextLine = new TextLine(mBoldItalicFont, imageLabelString1);
		labelTextLine.setPosition(mIndent, mCurrentLinePosition);
		labelTextLine.drawOn(mPage);
		labelTextLineRight = new TextLine(mBoldItalicFont, imageLabelString2);
		labelTextLineRight.setPosition(labelRXposition, mCurrentLinePosition);
		labelTextLineRight.drawOn(mPage);

		float lineHeight1, lineHeight2;
		
		lineHeight1 = labelTextLine.getHeight();
		lineHeight2 = labelTextLineRight.getHeight();
		if (lineHeight1 > lineHeight2) {
			updateCurrentLinePosition(lineHeight1);
		} else {
			updateCurrentLinePosition(lineHeight2);
		}
		
		Image image1, image2;
		image1 = createImageFromFilePath(filePath1, maxWidth, maxHeight);
		float image1Height = 0;
		float image2Height = 0;
		
		if (image1 != null) {
			image1Height = image1.getHeight();
		}
		image2 = createImageFromFilePath(filePath2, maxWidth, maxHeight);
		if (image2 != null) {
			image2Height = image2.getHeight();
		}

		float imagesYposition;
		if (image1Height > image2Height) {
			imagesYposition = updateCurrentLinePosition(image1Height);
		} else {
			imagesYposition = updateCurrentLinePosition(image2Height);
		}
		if (image1 != null) {
			image1.setLocation(mIndent, imagesYposition - INTERLINE_SPACING);
			image1.drawOn(mPage);
		}
		if (image2 != null) {
			image2.setLocation(labelRXposition, imagesYposition - INTERLINE_SPACING);
			image2.drawOn(mPage);
		}
		return rightEdgePoint;
	}

	/**
	 * 4 points of padding at the top and bottom, 5 at the left and right.
	 */
	private void setCellPadding (Cell cell) {
		cell.setTopPadding(4.0f);
		cell.setBottomPadding(4.0f);
		cell.setLeftPadding(5.0f);
		cell.setRightPadding(5.0f);
	}
	
	// sums the height of the tallest cell of each row.
	private float getTableHeight (Table table, int rowCount) throws Exception {
		// rowCount must not exceed the table's rows; createTable passes the list size.
		int colCount;
		float biggest, total = 0;
		for (int i = 0; i < rowCount; i++) {
			List<Cell> row = table.getRow(i);
			colCount = row.size();
			biggest = 0;
			for (int j = 0; j < colCount; j++) {
				float cellHeight = row.get(j).getHeight();
				if (cellHeight > biggest) {
					biggest = cellHeight;
				}
			}
			total = total + biggest;
		}
		return total;
	}
	
	/**
	 * returns a table cell, given a string, font and colors
	 */
	public Cell createCell (String contents, Font font, int fgColor, int bgColor, 
			int borderFlags, int span, float width, int align) {
		// Width is applied only when positive and span only when above 1. A borderFlags value
		// equal to MASK_ALL_SIDES leaves the default borders; any other value sets each side on or
		// off from its own bit, so MASK_TOP | MASK_BOTTOM gives horizontal rules only.
		Cell cell = new Cell (font);
		if (width > 0) {
			cell.setWidth(width);
		}
		setCellPadding(cell);
		cell.setBgColor(bgColor);
		cell.setFgColor(fgColor);
		cell.setTextAlignment(align);
		if (contents != null) {
			cell.setText(contents);
		}
		if (borderFlags != MASK_ALL_SIDES) {
			// each border flag bit is also the value of the matching cell side.
			cell.setBorder(MASK_BOTTOM, ((borderFlags & MASK_BOTTOM) > 0));
			cell.setBorder(MASK_TOP, ((borderFlags & MASK_TOP) > 0));
			cell.setBorder(MASK_LEFT, ((borderFlags & MASK_LEFT) > 0));
			cell.setBorder(MASK_RIGHT, ((borderFlags & MASK_RIGHT) > 0));
		}
		if (span > 1) {
			cell.setColSpan(span);
		}
		return cell;
	}
	
	/**
	 * The four side bits are 16 to 19, and this mask is their union.
	 */
	private static final int MASK_ALL_SIDES = 0x000f0000; 
	private static final int MASK_TOP = 0x00010000;
	private static final int MASK_BOTTOM = 0x00020000;
	private static final int MASK_LEFT = 0x00040000;
	private static final int MASK_RIGHT = 0x00080000;
	
	/**
	 * returns a borderless cell with minimal padding
	 */
	public Cell createKeyCell (String contents, Font font, int fgColor, int span) {
		// setCellPadding's values are overwritten with 0.2 on every side; the background is white
		// and all four borders are off.
		Cell cell = new Cell (font);
		setCellPadding(cell);
		cell.setBgColor(0xffffff);	// white
		cell.setFgColor(fgColor);
		cell.setTopPadding(0.2f);
		cell.setBottomPadding(0.2f);
		cell.setLeftPadding(0.2f);
		cell.setRightPadding(0.2f);
		if (contents != null) {
			cell.setText(contents);
		}
		cell.setBorder(MASK_BOTTOM, false);
		cell.setBorder(MASK_TOP, false);
		cell.setBorder(MASK_LEFT, false);
		cell.setBorder(MASK_RIGHT, false);
		if (span > 1) {
			cell.setColSpan(span);
		}
		return cell;
	}

	// hasHeaders: the first row of cells is a header row.
	public void createTable (List<List<Cell>> tableOfCells, boolean hasHeaders, boolean centered) throws Exception {

		// With hasHeaders the first row becomes the header row. The whole table's height plus
		// INTERLINE_SPACING is reserved at once, so the page-break check treats it as one block,
		// and it is centered on its computed width when requested.
		float imageYPosition;
		Table table = new Table();
		if (hasHeaders) {
			table.setData (tableOfCells, Table.DATA_HAS_1_HEADER_ROWS);
		} else {
			table.setData (tableOfCells, Table.DATA_HAS_0_HEADER_ROWS);
		}
		float height = getTableHeight(table, tableOfCells.size()) + INTERLINE_SPACING; 
		float xpos = mIndent;
		if (centered) {
			xpos = mPage.getWidth()/2 -  table.getWidth()/2;
		}
		imageYPosition = updateCurrentLinePosition(height);
		table.setLocation(xpos, imageYPosition);
		table.drawOn(mPage);
	}

	public void drawLineSeparator() throws Exception {
		// left side starting line
		float startXpos = mIndent;
		// Occupies a slot INTERLINE_SPACING tall and draws at its top. SEP_LINE_LENGTH is the
		// absolute end x, so with indent 20 the line is 170 points long.
		float startYpos = updateCurrentLinePosition(INTERLINE_SPACING);
		float endXpos = SEP_LINE_LENGTH;
		float endYpos = startYpos;
		Line line = new Line (startXpos, startYpos, endXpos, endYpos);
		line.drawOn(mPage);
	}

	public void drawFullLineSeparator() throws Exception {
		// left side starting line
		float startXpos = mIndent;
		float startYpos = updateCurrentLinePosition(INTERLINE_SPACING);
		// The end x subtracts twice the indent: on a page 600 wide with indent 20 the line runs
		// from 20 to 560.
		float endXpos = mPage.getWidth()-(2*startXpos);
		float endYpos = startYpos;
		Line line = new Line (startXpos, startYpos, endXpos, endYpos);
		line.drawOn(mPage);
	}
	
		
	public void closePdf() throws Exception {
	    // viewPdfReport and emailPdfReport point at the file this writes out.
	    mPdf.close();
	}

	/**
	 * Ends a document whose building failed: closes it, ignoring errors, and deletes the partial file.
	 */
	public void discardPdf() {
		try {
			mPdf.close();
		} catch (Exception ignored) {
		}
		if (mPdfFile != null) {
			mPdfFile.delete();
		}
	}
	
	public void viewPdfReport () {
		Intent i = new Intent (Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://"+mPdfFile), "application/pdf");
		i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		mContext.startActivity(i);
	}
	
	public void emailPdfReport(String emailSubject, String shortContents) {
		// Offers the file as a stream attachment with subject and body through a system chooser.
		Intent i = new Intent (android.content.Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		i.putExtra(Intent.EXTRA_TEXT, shortContents);
		i.setType("application/pdf");
		i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+mPdfFile));
		mContext.startActivity(Intent.createChooser(i, "Send mail..."));
	}

	public File getPdfReport () {
		return mPdfFile;
	}	
	
	private float updateCurrentLinePosition (float currentItemHeight) throws Exception {
		// Uses the shared INTERLINE_SPACING as the gap after the item.
		return updateCurrentLinePosition(currentItemHeight, INTERLINE_SPACING);
	}
	
	public float directlySetLinePosition (float f) throws Exception {
		// Sets the position with no page-break check, for example to continue below a point
		// returned by the image methods.
		mCurrentLinePosition = f;
		return mCurrentLinePosition;
	}

	private boolean needNewPage (float currentItemHeight) {
		// True when an item starting at the current position would end below the page height minus
		// the margin. Example: page height 800, margin 30, position 760 and item 12 give 772 >
		// 770, so a new page is needed.
		float topLine = mCurrentLinePosition + currentItemHeight;
		float maxHeightAllowed = mPageHeight - PAGE_TOP_BOTTOM_MARGIN;
		if (topLine > maxHeightAllowed) {
			return true;
		}
		return false;
	}
	
	// returns the position for the current item and advances past it, using a separate
	// interline distance so paragraphs can control the space after their text.
	// Duty code documents never start a new page here.
	private float updateCurrentLinePosition (float currentItemHeight, float interlineDistance) throws Exception {
		// Example without a break: position 100, height 12 and spacing 6 return 100 and leave 118
		// for the next item.
		float linePosition;
		if (mDutyCodes) {
			linePosition = mCurrentLinePosition;
			mCurrentLinePosition = mCurrentLinePosition + currentItemHeight + interlineDistance;
			return linePosition;
		}

		if (needNewPage(currentItemHeight)) {
			newPage(true);
			// newPage sets its own start position, which is replaced here: with margin 30, height
			// 12 and spacing 6 the item goes at 30 and the next starts at 48.
			linePosition = PAGE_TOP_BOTTOM_MARGIN;	//apply the start of a new (first) line.
			mCurrentLinePosition = linePosition + currentItemHeight + interlineDistance; // then advance one line after.		
			return linePosition;
		} else {
			linePosition = mCurrentLinePosition;
			mCurrentLinePosition = mCurrentLinePosition + currentItemHeight + interlineDistance;
			return linePosition;
		}
	}

	/**
	 * Moves the position back up by lines times INTERLINE_SPACING, clamped at the margin: from
	 * 100, 3 lines of 6 give 82; from 40 the result is 30. It never returns to an earlier page.
	 */
	public float reduceCurrentLinePosition (int lines) {
		// each line is our interline distance.
		float movePoints = lines * INTERLINE_SPACING;
		if (mCurrentLinePosition - movePoints  <=  PAGE_TOP_BOTTOM_MARGIN) {
			mCurrentLinePosition = PAGE_TOP_BOTTOM_MARGIN;
		}
		else {
			mCurrentLinePosition = mCurrentLinePosition - movePoints;
		}
		return mCurrentLinePosition;
	}

	/**
	 * The border, when requested, is drawn on the page being finished, not the new one. The new
	 * page is created from the remembered type and added to the document, and the position becomes
	 * margin plus spacing (36 in normal mode).
	 */
	public void newPage(boolean hasBorder) throws Exception {
		if (hasBorder) {
			drawBorder();
		}
		mPage = new Page (mPageType);
		mPdf.addPage(mPage);
		mCurrentLinePosition = PAGE_TOP_BOTTOM_MARGIN + INTERLINE_SPACING;
	}	
	
	/**
	 * Returns an RGB color: below 16 green, 16 to 35 goldenrod, above 35 red; 35 is goldenrod and
	 * 36 is red.
	 */
	public int getRiskColor (int riskScore) {
		if (riskScore < 16) {
			return 0x008000;	//green
		}
		if (riskScore <= 35) {
			return 0x00DAA520;	//Goldenrod
		}
		return 0xff0000;	//red
	}
	
	/**
	 * 90 and above is green, 75 to 89 goldenrod, anything lower (including negatives) red; 80
	 * gives goldenrod.
	 */
	private int getSchedulePercentageColor (int percent) {
		if (percent >= 90) {
			return 0x008000;	//green
		}
		else if (percent < 90 && percent >= 75) {
			return 0x00DAA520;	//a goldenrod color.
		}
		return 0xff0000;	//red
	}

	/**
	 * Builds one bold label line per string resource ID, with a colon appended, and records the
	 * widest line so that callers can start every value after it. Line i always matches ids[i];
	 * the class reads resources through the outer generator's context.
	 */
	private class TextLineArray {
		
		private float maxWidth = 0;
		private List<TextLine> textLines;
		
		public TextLineArray (Font font, int[] ids) {			
			//create all the textlines, calculate the longest.
			Resources res = mContext.getResources();
			ArrayList<TextLine> myTextLines = new ArrayList<TextLine>();
			TextLine tl;
			String displayString;
			for (int i = 0; i < ids.length; i++) {
				displayString = res.getString(ids[i]) + ":";
				tl = new TextLine (font, displayString);
				if (tl.getWidth() > maxWidth) {
					maxWidth = tl.getWidth();
				}
				myTextLines.add(tl);
			}
			textLines = myTextLines;
		}
		
		/**
		 * index must be below length().
		 */
		public TextLine getLine (int index) {
			return textLines.get(index);
		}
		
		public float getMaxWidth () {
			return maxWidth;
		}
		
		public int length () {
			return textLines.size();
		}
	}

}
