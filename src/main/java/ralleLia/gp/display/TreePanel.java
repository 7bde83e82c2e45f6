package ralleLia.gp.display;

import ralleLia.gp.Component;
import ralleLia.gp.Individual;
import ralleLia.gp.Input;
import ralleLia.gp.function.Function;
import ralleLia.gp.function.OneInputFunction;
import ralleLia.gp.function.TwoInputFunction;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Draws an individual's node list as a tree, laid out row by row from the root down.
 */
public class TreePanel extends JPanel {
	private Vector<Component> nodes = null;
	/**
	 * Number of rows below the root; it drives both horizontal spacing and panel size.
	 */
	int treeDepth;
	private int diameter = 40; // diameter of each node in the display
	private double fractionalGap = 0.15; // fractional gap in x-axis between
											// nodes on the same row
	private Dimension panelSize = new Dimension(0, 0);

	public TreePanel(Individual ind) {
		super();
		update(ind);
	}

	public void update(Individual ind) {
		// The list is read in prefix order: each function is followed by its children, left
		// subtree first.
		nodes = ind.getNodes();
		treeDepth = ind.getDepth();
		setPanelSize();
	}

	// This contains all the program logic to go through the nodes on an
	// individual and draw them with coordinates that can be used to replicate
	// the tree structure.
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);// use anti-aliasing to make
													// edges looks smoother
		g2.setStroke(new BasicStroke(2)); // lines to be 2 pixels wide
		g2.setFont(new Font("Arial", Font.BOLD, 20)); // 20-size and bold font
		FontMetrics fm = g2.getFontMetrics();

		int currRow = 0;
		Point currNodeCoords;
		int currXCoord;// current node's x coordinate
		int currYCoord;// current node's y coordinate
		// The two vectors act as a stack: the latest two-input parent is resumed
		// first, which matches prefix order.
		Vector stackOfPrevCoords = new Vector();
		Vector stackOfPrevRows = new Vector();

		int x = getWidth() / 2; // start with root in the center of display
		// Rows are 2 * diameter apart, so with diameter 40 the rows sit at y = 40, 120, 200 and so
		// on.
		int y = this.diameter; // root on first row of display
		currXCoord = x;
		currYCoord = y;
		for (int i = 0; i < nodes.size(); i++) {
			Component node = nodes.get(i);
			currNodeCoords = new Point(currXCoord, currYCoord);

			// set colour of the node depending on its type
			if (node instanceof Function) {
				g2.setColor(Color.RED);
			} else if (node instanceof Input) {
				g2.setColor(Color.GREEN);
			} else
				// node must be a Constant
				g2.setColor(Color.YELLOW);
			drawNode(g2, fm, node, currNodeCoords);

			// if the current node is a two-input function, draw its first child
			// at a diagonal and save the second child's position for when the
			// first child is dealt with
			if (node instanceof TwoInputFunction) {
				// The children spread wider the more rows remain below them, so deeper subtrees
				// don't overlap their neighbours.
				int xChange = getXSpacing(this.treeDepth - currRow - 1,
						this.diameter);
				// The parent's position and row are pushed so the right child can be placed once
				// the left subtree is done.
				stackOfPrevCoords.add(currNodeCoords);
				stackOfPrevRows.add(currRow);

				// line between current node and next row's child on the right
				g2.drawLine(currXCoord, currYCoord + this.diameter / 2,
						currXCoord + xChange, currYCoord + this.diameter * 3
								/ 2);
				// line between current node and next row's child on the left
				g2.drawLine(currXCoord, currYCoord + this.diameter / 2,
						currXCoord - xChange, currYCoord + this.diameter * 3
								/ 2);
				// update coordinates for next row's child on the left before
				// handling the right hand child
				currXCoord -= xChange;
				currYCoord += this.diameter * 2;
				// increment row number for next row of display for the next
				// node to be drawn
				currRow++;
			}
			// if the current node is a one-input function, do the same but
			// don't have to the deal with deal with a second child
			else if (node instanceof OneInputFunction) {
				// line between current node and the next child
				g2.drawLine(currXCoord, currYCoord + this.diameter / 2,
						currXCoord, currYCoord + this.diameter * 3 / 2);
				// update coordinates for the child of the one-input function
				currYCoord += this.diameter * 2;
				// increment row number for next row of display for the next
				// node to be drawn
				currRow++;
			}
			// current node shouldn't be a one- or two-input function so this
			// means that the currNodeCoords need to be updated for the next
			// childing node from the stack
			else {
				// if the stack is not empty, the current node is the child of a
				// two-input function, that has had another child added for it
				// already. So, have to deal with that child now
				int stackSize = stackOfPrevCoords.size();
				// An empty stack here means the last leaf has been drawn and there is nothing left
				// to place.
				if (stackSize > 0) {
					// The right child sits one row below its popped parent.
					currRow = (Integer) stackOfPrevRows.get(stackSize - 1) + 1;
					stackOfPrevRows.remove(stackSize - 1);
					Point parentNodeCoords = (Point) stackOfPrevCoords
							.get(stackSize - 1);
					currYCoord = parentNodeCoords.y + this.diameter * 2;
					// treeDepth - currRow equals the parent's treeDepth - parentRow - 1, the same
					// spacing used for its lines, so the right child lands at the end of the
					// right-hand line.
					currXCoord = parentNodeCoords.x
							+ getXSpacing(this.treeDepth - currRow, diameter);
					stackOfPrevCoords.remove(stackSize - 1);
				}
			}
		}
	}

	// set size of the panel which should be as big as the tree it is showing
	private void setPanelSize() {
		// xRange adds up the widest possible spread of every level, the furthest any node can lie
		// from the centre.
		int xRange = 0;
		for (int i = 0; i < this.treeDepth; i++)
			xRange += this.getXSpacing(i, this.diameter);
		// Doubling covers both sides of the centred root; one diameter is added to leave room for
		// the outer nodes. Example: depth 1, diameter 40 gives xRange 0 and width 80.
		int panelWidth = (xRange + this.diameter) * 2;
		// height is specified as being one node diameter from the top of the
		// first row and a further one node diameter from the bottom of the last
		// row
		int panelHeight = (this.treeDepth * 2 + 1) * this.diameter;
		setSize(panelWidth, panelHeight);
		panelSize = new Dimension(panelWidth, panelHeight);
	}

	public Dimension getPanelSize() {
		return panelSize;
	}

	// draw the node at it's positioned specified by nodeCoords
	private void drawNode(Graphics2D g2, FontMetrics fm, Component node,
			Point nodeCoords) {

		// The oval is centred on nodeCoords; it is filled with the colour set by the caller, then
		// outlined in black.
		g2.fillOval(nodeCoords.x - diameter / 2, nodeCoords.y - diameter / 2,
				diameter, diameter);
		g2.setColor(Color.BLACK);
		g2.drawOval(nodeCoords.x - diameter / 2, nodeCoords.y - diameter / 2,
				diameter, diameter);

		String functionName = node.toString();

		Rectangle2D bounds = fm.getStringBounds(functionName, g2);
		double height = fm.getLineMetrics(functionName, g2).getAscent();
		double length = bounds.getWidth();
		// The label is centred horizontally; adding half the ascent roughly centres it vertically
		// on the baseline.
		g2.drawString(functionName, (int) (nodeCoords.x - length / 2),
				(int) (nodeCoords.y + height / 2));
	}

	// get gap between two nodes based on lowest level in the tree
	private int getXSpacing(int lowestLevel, int diameter) {
		double smallestGap = 0;
		double currGap = 0;
		for (int i = 0; i < lowestLevel; i++) {
			// at lowest level, this gap will be guaranteed to be at least a gap
			// between the two children of the same parent. Otherwise, the
			// position will be in relation to the last drawn node of that level
			smallestGap += diameter * (0.5 + fractionalGap);

			// check that gap just found is big enough to separate from the
			// current rightmost node on the previous (higher) level
			if (currGap + diameter * (0.5 + fractionalGap) > smallestGap)
				smallestGap = currGap + diameter * (0.5 + fractionalGap);
			// new smallest gap this existing rightmost node on this current
			// level is known. To be used as the base for the next
			currGap += smallestGap;
		}
		return (int) smallestGap;
	}
}
