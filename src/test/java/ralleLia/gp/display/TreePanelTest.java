/*
 * Paints the tree (X1 + 2.0) × X2 onto an image of the size the panel reports. It then checks that
 * the background stays white near the corners and that the function, input and constant node
 * colours appear.
 */
package ralleLia.gp.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import ralleLia.gp.Fixtures;

class TreePanelTest {
	@Test
	void drawsTreeOnWhiteBackgroundWithNodeColours() {
		TreePanel panel = new TreePanel(Fixtures.parse("×,+,X1,2.0,X2"));
		panel.setBackground(Color.WHITE);
		Dimension size = panel.getPanelSize();
		// TYPE_INT_RGB keeps pixels opaque, so getRGB can be compared directly with Color.getRGB
		// values.
		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		panel.paint(g);
		g.dispose();

		Set<Integer> colours = new HashSet<Integer>();
		for (int x = 0; x < size.width; x++)
			for (int y = 0; y < size.height; y++)
				colours.add(image.getRGB(x, y));
		assertEquals(Color.WHITE.getRGB(), image.getRGB(1, 1));
		assertEquals(Color.WHITE.getRGB(), image.getRGB(size.width - 2, size.height - 2));
		// Each colour must occur exactly, so each node kind is expected to be filled in a solid
		// colour.
		assertTrue(colours.contains(Color.RED.getRGB()), "function node");
		assertTrue(colours.contains(Color.GREEN.getRGB()), "input node");
		assertTrue(colours.contains(Color.YELLOW.getRGB()), "constant node");
	}
}
