/*
 * STAND-IN: not the chart renderer. The real renderer draws the graph's chart; this one only
 * returns a blank PNG of the graph's box with a frame, so that export can place a picture.
 */
package com.brirotec.cellset.graph;

import com.brirotec.cellset.datacalc.CalcCellSet;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

public class StatisticGraph {
  public static byte[] exportImage(CalcCellSet cellSet, GraphProperty gp) throws Exception {
    int w = Math.max(gp.getW(), 1);
    int h = Math.max(gp.getH(), 1);
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, w, h);
    g.setColor(Color.gray);
    g.drawRect(0, 0, w - 1, h - 1);
    g.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(img, "png", out);
    return out.toByteArray();
  }
}
