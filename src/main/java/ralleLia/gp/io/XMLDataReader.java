package ralleLia.gp.io;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Reads an XML file into a NumericData object, keyed by element or attribute name without regard
 * to case.
 */
public class XMLDataReader {
	/**
	 * @param fileName
	 *            - the name (and path) of the XML file to parse
	 * @param dataNames
	 *            - names of the data that is to be assigned to each column in
	 *            the NumericData object
	 * @param labelName
	 *            - The name of the item that is to be used as the label argument
	 *            in the output NumericData object (e.g. this might be a name or
	 *            ID)
	 * @param mode
	 *            - should the metadata and/or values be collected?
	 * @return NumericData object with requested data
	 */
	public static NumericData readFile(String fileName, String[] dataNames,
			String labelName, XMLTreeHandler.IncludeData mode) {
		XMLTreeHandler dataHandler = null;
		try {
			XMLReader parser = XMLReaderFactory.createXMLReader();
			try {
				// External entities are switched off where the parser allows it, so parsing never
				// fetches other files or URLs named in the document.
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// parser does not support switching off external entities
			}
			dataHandler = new XMLTreeHandler(fileName, mode);
			parser.setContentHandler(dataHandler);
			parser.setErrorHandler(dataHandler);
			InputSource inSrcDoc = new InputSource(fileName);
			parser.parse(inSrcDoc);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		// A null result means no element or attribute had that name.
		String[] theLabels = dataHandler.getData(labelName);
		int nrCols = dataNames.length;
		double[][] theData = new double[nrCols][];
		for (int i = 0; i < nrCols; i++) {
			String[] tmpData = dataHandler.getData(dataNames[i]);
			// A name that was never seen leaves a null column rather than an empty one.
			if (tmpData == null) {
				theData[i] = null;
			} else {
				int nrRows = tmpData.length;
				theData[i] = new double[nrRows];

				for (int j = 0; j < nrRows; j++) {
					try {
						theData[i][j] = Double.parseDouble(tmpData[j]);
					} catch (NumberFormatException nfe) {
						// A value that is not a number, including the empty text of an element
						// that holds only children, becomes NaN and keeps the row position.
						theData[i][j] = Double.NaN;
					}
				}
			}
		}
		// NumericData holds one row per sample, so the columns are turned into rows. A name that
		// was never seen gives NaN in its column.
		int nrRows = 0;
		for (int i = 0; i < nrCols; i++)
			if (theData[i] != null && theData[i].length > nrRows)
				nrRows = theData[i].length;
		double[][] samples = new double[nrRows][nrCols];
		for (int j = 0; j < nrRows; j++)
			for (int i = 0; i < nrCols; i++)
				samples[j][i] = (theData[i] == null || j >= theData[i].length) ? Double.NaN : theData[i][j];
		return new NumericData(dataNames, samples, theLabels);
	}
}
