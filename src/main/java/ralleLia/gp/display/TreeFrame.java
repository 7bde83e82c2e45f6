package ralleLia.gp.display;

import ralleLia.gp.Individual;

import java.awt.Color;

import javax.swing.JFrame;

/**
 * Window that shows one individual's tree and resizes itself to fit each new tree.
 */
public class TreeFrame extends JFrame {
	private TreePanel panel = null;

	public TreeFrame(Individual ind, String title) {
		super(title);
		// Closing the window ends the whole program, including the update timer.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		panel = new TreePanel(ind);

		// set the parameter settings for this frame
		panel.setBackground(Color.WHITE);
		setContentPane(panel);
		// set the size of the frame so that the whole tree can be displayed.
		panel.setPreferredSize(panel.getPanelSize());
		pack();
		setVisible(true);
	}

	public void update(Individual ind) {
		// call update in panel class
		panel.update(ind);
		// change size of frame to ensure whole tree is shown
		panel.setPreferredSize(panel.getPanelSize());
		pack();
		repaint();
	}
}
