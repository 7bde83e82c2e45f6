/*
 * Builds an .xls workbook once with Apache POI, with one labelled sheet and one purely numeric
 * sheet. It checks ExcelReader's names, labels and values for each sheet, and its answer for a
 * sheet that is not there.
 */
package ralleLia.gp.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelReaderTest {
	@TempDir
	static File dir;
	static String workbook;

	@BeforeAll
	static void writeWorkbook() throws Exception {
		try (HSSFWorkbook wb = new HSSFWorkbook()) {
			Sheet labelled = wb.createSheet("Sheet1");
			Row names = labelled.createRow(0);
			names.createCell(0).setCellValue("id");
			names.createCell(1).setCellValue("X1");
			names.createCell(2).setCellValue("X2");
			for (int i = 1; i <= 3; i++) {
				Row row = labelled.createRow(i);
				row.createCell(0).setCellValue("s" + i);
				row.createCell(1).setCellValue(i * 1.5);
				// Cells hold 1.5·i and −i, so row 3 reads back as 4.5 and −3.
				row.createCell(2).setCellValue(-i);
			}
			Sheet numeric = wb.createSheet("Numbers");
			numeric.createRow(0).createCell(0).setCellValue("A");
			numeric.getRow(0).createCell(1).setCellValue("B");
			numeric.createRow(1).createCell(0).setCellValue(4);
			numeric.getRow(1).createCell(1).setCellValue(0.25);
			workbook = new File(dir, "data.xls").getPath();
			try (FileOutputStream out = new FileOutputStream(workbook)) {
				wb.write(out);
			}
		}
	}

	@Test
	void readsNamesLabelsAndValuesOfAWorksheet() {
		// With true, the first column, id, is taken as labels and left out of the names and data.
		NumericData data = ExcelReader.readWorksheet(workbook, "Sheet1", true);
		assertArrayEquals(new String[] { "X1", "X2" }, data.getNames());
		assertArrayEquals(new String[] { "s1", "s2", "s3" }, data.getLabels());
		assertArrayEquals(new double[][] { { 1.5, -1 }, { 3, -2 }, { 4.5, -3 } }, data.getData());

		NumericData numbers = ExcelReader.readWorksheet(workbook, "Numbers", false);
		assertArrayEquals(new String[] { "A", "B" }, numbers.getNames());
		assertNull(numbers.getLabels());
		assertArrayEquals(new double[][] { { 4, 0.25 } }, numbers.getData());
	}

	@Test
	void absentWorksheetGivesNull() {
		// A sheet name that is not in the workbook is expected to give null rather than an
		// exception.
		assertNull(ExcelReader.readWorksheet(workbook, "Missing", false));
	}
}
