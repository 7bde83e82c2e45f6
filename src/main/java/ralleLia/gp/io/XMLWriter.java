/*
 * Writes an individual's node list as nested XML. Terminals become self-closing tags carrying
 * their escaped text as a value or name attribute, and other nodes open a tag that is closed once
 * their children are written. openNodes and childDone form a pair of parallel stacks shared by
 * writeXML and closeNodes, so each function must be followed in the list by its children. A
 * OneInputFunction closes after one child, and any other function closes after two.
 */
package ralleLia.gp.io;

import ralleLia.gp.Component;
import ralleLia.gp.Constant;
import ralleLia.gp.Individual;
import ralleLia.gp.Terminal;
import ralleLia.gp.function.OneInputFunction;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

public class XMLWriter {
	
	public static void writeXML(Individual ind, String filename) {
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(new File(filename)));

			writer.write("<?xml version=\"1.0\"?>");
			writer.newLine();
			
			Vector<Component> components = ind.getNodes();
			int nrNodes = components.size();
			
			// childDone's top says whether the top open node has already received its first child.
			Vector<Component> openNodes = new Vector<Component>();
			Vector<Boolean> childDone = new Vector<Boolean>();
			
			for (int i = 0; i < nrNodes; i++) {
				Component currComp = components.get(i);
				if (currComp instanceof Terminal) {
					if(currComp instanceof Constant) {
						writer.write("<" + currComp.getClass().getSimpleName() + " value=\"" + escape(currComp) + "\"/>");
					} else {
						writer.write("<" + currComp.getClass().getSimpleName() + " name=\"" + escape(currComp) + "\"/>");
					}
					writer.newLine();
					
					// For the list Add, x, Sin, y, x marks Add's first child done and Sin is
					// pushed. Then y closes Sin, and also Add, whose first child was already done.
					if (openNodes.size() > 0 && openNodes.lastElement() instanceof OneInputFunction) {
						closeNodes(writer, openNodes, childDone);
					} else if (childDone.size() > 0 && childDone.lastElement()) {
						closeNodes(writer, openNodes, childDone);
					} else if (childDone.size() > 0) {
						childDone.set(childDone.size() - 1, true);
					}
				} else {
					openNodes.add(currComp);
					childDone.add(false);
					writer.write("<" + currComp.getClass().getSimpleName() + " symbol=\"" + escape(currComp) + "\">");
					writer.newLine();
				}
			}
		
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Attribute values can't hold <, & or " as they are, and some functions print them (for
	 * example <ZERO).
	 */
	private static String escape(Component comp) {
		return comp.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
	
	private static void closeNodes(BufferedWriter writer, Vector<Component> openNodes, Vector<Boolean> childDone) throws IOException {
		writer.write("</" + openNodes.lastElement().getClass().getSimpleName() + ">");
		writer.newLine();
		openNodes.removeElementAt(openNodes.size()-1);
		childDone.removeElementAt(childDone.size()-1);
		
		// Closing a child may complete its parent, so the closing carries on up through one-input
		// parents and through parents whose first child was already done.
		while (openNodes.size() > 0 && (openNodes.lastElement() instanceof OneInputFunction || childDone.lastElement())) {
			writer.write("</" + openNodes.lastElement().getClass().getSimpleName() + ">");
			writer.newLine();
			openNodes.removeElementAt(openNodes.size()-1);
			childDone.removeElementAt(childDone.size()-1);
		}
		
		// The subtree just closed counts as the first child of the node now on top.
		if (openNodes.size() > 0) {
			childDone.set(childDone.size() - 1, true);
		}
		
	}
	
}
