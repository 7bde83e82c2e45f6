/*
 * Round-trips small data sets through the io readers and writers in a temporary folder. It covers
 * CSV writing and reading, normalising and undoing it, XML records given as elements or
 * attributes, and an Individual written as XML. It also covers text readers handling labels, empty
 * and short cells, absent input and duplicate keys. The write helper puts the given text into a
 * named file and returns its path for the readers.
 */
package ralleLia.gp.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.helpers.DefaultHandler;

import ralleLia.gp.Component;
import ralleLia.gp.Constant;
import ralleLia.gp.Fixtures;
import ralleLia.gp.Individual;
import ralleLia.gp.function.AdditionFunction;
import ralleLia.gp.function.LESS_THAN_ZEROFunction;

class DataFilesTest {
	@TempDir
	File dir;

	private String write(String name, String text) throws Exception {
		File file = new File(dir, name);
		Files.writeString(file.toPath(), text);
		return file.getPath();
	}

	@Test
	void csvWrittenWithoutLabelsReadsBackEqual() throws Exception {
		String file = new File(dir, "data.csv").getPath();
		double[][] data = { { 1, 2.5 }, { -3, 4 } };
		// Written with no labels, the file is read back with false, and names and values must come
		// back unchanged, compared exactly.
		CSVWriter.writeFile(file, new String[] { "A", "B" }, null, data, false);
		NumericData read = CSVReader.readFile(file, false);
		assertArrayEquals(new String[] { "A", "B" }, read.getNames());
		assertArrayEquals(data, read.getData());
	}

	@Test
	void normalisedRowDenormalisesBack() {
		NumericData data = new NumericData(new String[] { "A", "B" }, new double[][] { { 0, 10 }, { 4, 30 } }, null);
		// The stored data is normalised first, and a new row scaled afterwards must denormalise
		// back to 1 and 10.
		data.normaliseData();
		double[][] normalised = data.normaliseData(new double[][] { { 1, 10 } });
		assertArrayEquals(new double[] { 1, 10 }, data.denormaliseData(normalised[0], 2), 1e-12);
	}

	@Test
	void xmlDataComesBackAsNamesLabelsAndOneRowPerSample() throws Exception {
		String first = write("first.xml", "<?xml version=\"1.0\"?><data>"
				+ "<record><id>a</id><x>1.5</x><y>2</y></record>"
				+ "<record><id>b</id><x>2.5</x><y>3</y></record>"
				+ "<record><id>c</id><x>3.5</x><y>4</y></record></data>");
		// Child elements named x and y give the columns in the order asked for, and each id
		// element becomes that record's label.
		NumericData data = XMLDataReader.readFile(first, new String[] { "x", "y" }, "id",
				XMLTreeHandler.IncludeData.ELEMENTS_ONLY);
		assertArrayEquals(new String[] { "x", "y" }, data.getNames());
		assertArrayEquals(new String[] { "a", "b", "c" }, data.getLabels());
		assertArrayEquals(new double[][] { { 1.5, 2 }, { 2.5, 3 }, { 3.5, 4 } }, data.getData());

		String second = write("second.xml", "<?xml version=\"1.0\"?><data>"
				+ "<record id=\"d\" x=\"9\" y=\"8\"/></data>");
		data = XMLDataReader.readFile(second, new String[] { "x", "y" }, "id",
				XMLTreeHandler.IncludeData.ELEMENTS_AND_ATTRIBUTES);
		assertArrayEquals(new String[] { "d" }, data.getLabels());
		assertArrayEquals(new double[][] { { 9, 8 } }, data.getData());
	}

	@Test
	void individualWrittenAsXmlParses() throws Exception {
		Vector<Component> nodes = new Vector<Component>();
		nodes.add(new AdditionFunction());
		nodes.add(new LESS_THAN_ZEROFunction());
		nodes.add(Fixtures.INPUTS[0]);
		nodes.add(new Constant(2));
		String file = new File(dir, "tree.xml").getPath();
		XMLWriter.writeXML(new Individual(nodes, Fixtures.INPUTS, Fixtures.CONSTANTS), file);
		// A DefaultHandler ignores the content but still throws if the file is not well-formed
		// XML, which fails the test.
		SAXParserFactory.newInstance().newSAXParser().parse(new File(file), new DefaultHandler());
		// The < in the symbol must be escaped as &lt; inside the attribute for the parse above to
		// succeed.
		assertEquals(true, Files.readString(new File(file).toPath()).contains("symbol=\"&lt;ZERO\""));
	}

	@Test
	void textReadersSplitHeaderLabelsAndCells() throws Exception {
		// The header's first cell is empty because that column holds labels; the empty cell of r1
		// is expected to read as NaN.
		NumericData numbers = CSVReader.readFile(write("labelled.csv", ",A,B\nr1,,2\nr2,3,4\n"), true);
		assertArrayEquals(new String[] { "A", "B" }, numbers.getNames());
		assertArrayEquals(new String[] { "r1", "r2" }, numbers.getLabels());
		assertArrayEquals(new double[][] { { Double.NaN, 2 }, { 3, 4 } }, numbers.getData());

		StringData strings = CSVReader.readStringFile(write("mixed.csv", "id,kind,size\nr1,big,2\nr2,small,5\n"), true,
				true);
		assertArrayEquals(new String[] { "kind", "size" }, strings.getNames());
		// Column indices count from the first data column, so 1 is size, the only column holding
		// numbers in every row.
		assertArrayEquals(new int[] { 1 }, strings.getNumericIndices());
		NumericData sizes = strings.toNumericData(strings.getNumericIndices());
		assertArrayEquals(new String[] { "size" }, sizes.getNames());
		assertArrayEquals(new double[][] { { 2 }, { 5 } }, sizes.getData());
		// A row with only its label gives a row of nulls, as wide as the others.
		assertArrayEquals(new String[][] { { "big", "2" }, { null, null } },
				CSVReader.readStringFile(write("short.csv", "id,kind,size\nr1,big,2\nr2\n"), true, true).getData());

		String shuffled = new File(dir, "shuffled.csv").getPath();
		// An input that does not exist is expected to produce no output file and no exception.
		TextReader.randomiseLines(new File(dir, "absent.csv").getPath(), shuffled, true);
		assertFalse(new File(shuffled).exists());

		String unique = new File(dir, "unique.csv").getPath();
		// Key a appears twice, and both of its rows are expected to go, leaving b,2 with no line
		// break.
		CSVReader.removeDuplicates(write("dups.csv", "a,1\nb,2\na,3\n"), unique, true);
		assertEquals("b,2", Files.readString(new File(unique).toPath()));
	}
}
