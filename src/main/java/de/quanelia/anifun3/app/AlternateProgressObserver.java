/*
 * Swing panel that shows loading progress as an optional background image scaled to the panel, a
 * horizontal bar with a percentage below it, and a status line beneath that. Loader code calls
 * setProgress and setStatus, which store the value and request a repaint. paintComponent then
 * works out the layout again from the current panel size and font metrics on every paint.
 */
package de.quanelia.anifun3.app;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

public class AlternateProgressObserver extends JPanel implements AniIOProgressObserver {
  private String ivStatus = null;
  private int    ivProgress = 0;
  private int    ivBarHeight;
  private Image  ivImage = null;
  private Font   ivFont = null;
  private FontMetrics ivFontMetrics = null;
  private Color  ivForeground = null;
  private Color  ivBackground = null;

  public AlternateProgressObserver() {
    super();
    ivFont = new Font("dialog", Font.BOLD | Font.ITALIC, 10);
    ivBarHeight = 5;
    // The overridden setters also copy the colors into the fields that paintComponent draws with.
    this.setForeground(new Color(0x99, 0x99, 0xcc));
    this.setBackground(new Color(0xcc, 0xcc, 0xcc));
  }

  public void paintComponent(Graphics pGraphics) {
    super.paintComponent(pGraphics);
    int vBarWidth = 0;
    int vBarStart = 0;
    int vBarTop   = 0;
    int vScale = 100;

    if (ivImage != null) {
      pGraphics.drawImage(ivImage, 0, 0, this.getWidth(), this.getHeight(), this);
    }

    pGraphics.setFont(ivFont);
    ivFontMetrics = pGraphics.getFontMetrics();

    // Layout example: for a 300x120 panel with bar height 5 and a max ascent of 12, the bar top is
    // 60-5-6=49, the bar starts at x 50 and is 200 wide.
    vBarTop   = (this.getHeight() / 2) - ivBarHeight - (ivFontMetrics.getMaxAscent() / 2);
    vBarStart = this.getWidth() / 6;
    vBarWidth = (this.getWidth() * 2) / 3;

    // The bar and the percentage appear only for progress 1 to 100. At 0, below 0 or above 100 the
    // panel shows just the image and the status.
    if (ivProgress > 0 && ivProgress <= vScale) {
      pGraphics.setColor(ivBackground);
      pGraphics.fillRect(vBarStart, vBarTop, vBarWidth, ivBarHeight - 1);
      pGraphics.setColor(ivForeground.darker().darker());
      pGraphics.draw3DRect(vBarStart, vBarTop, vBarWidth, ivBarHeight - 1, true);
      pGraphics.setColor(ivForeground);
      String vText = new StringBuffer(new Integer(ivProgress).toString()).append("%").toString();
      pGraphics.drawString(vText, (this.getSize().width - ivFontMetrics.stringWidth(vText)) / 2, vBarTop + ivBarHeight + 2 + ivFontMetrics.getMaxAscent());
      // Fill width inside the one-pixel border: at 50% of a bar 200 wide it is 198*50/100=99.
      pGraphics.fillRect(vBarStart + 1, vBarTop + 1, (vBarWidth - 2) * ivProgress / vScale, ivBarHeight - 2);
    }
    pGraphics.setPaintMode();
    if (ivStatus != null) {
      pGraphics.setColor(ivForeground);
      pGraphics.drawString(ivStatus, (this.getSize().width - ivFontMetrics.stringWidth(ivStatus)) / 2, vBarTop + ivBarHeight + 4 + 2 * ivFontMetrics.getMaxAscent());
    }
  }

  public void setBackground(Color pColor) {
    super.setBackground(pColor);
    ivBackground = pColor;
  }

  public void setForeground(Color pColor) {
    super.setForeground(pColor);
    ivForeground = pColor;
  }

  /**
   * No repaint is requested here, so a new image shows on the next progress or status update.
   */
  public void setImage(Image pImage) {
    ivImage = pImage;
  }

  public void setProgress(int pProgress) {
    ivProgress = pProgress;
    this.repaint();
  }

  public void setStatus(String pStatus) {
    // A null status becomes a single space, so the status line is still drawn rather than skipped.
    ivStatus = (pStatus == null) ? " " : pStatus;
    this.repaint();
  }

}
