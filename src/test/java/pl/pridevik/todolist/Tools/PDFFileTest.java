/*
 * Writes a PDF through PDFFile to a temporary file and reads it back with iText's PdfReader and
 * PdfTextExtractor. PDFFile holds the document in its static document field and takes the metadata
 * through static setters. The test therefore fills the metadata and calls addMetaData before
 * openDocument, then adds content, and calls closeDocument only at the end, which leaves the file
 * complete for reading.
 */
package pl.pridevik.todolist.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.itextpdf.text.Chapter;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Section;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.pridevik.todolist.DataBaseObj.TodoListDB;

public class PDFFileTest {

	/**
	 * TemporaryFolder removes the file once the test ends.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void documentHoldsTheMetadataParagraphTaskListTitlePageAndTable() throws Exception {
		File file = folder.newFile("tasks.pdf");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TodoListDB milk = new TodoListDB(1, "Buy milk", 1, 0);
		milk.setTodoData(format.parse("2030-05-06 09:30:00"));
		TodoListDB call = new TodoListDB(2, "Call Anna", 2, 0);
		call.setTodoData(format.parse("2030-05-07 18:00:00"));

		PDFFile pdf = new PDFFile();
		pdf.createDocument(file.getPath());
		PDFFile.setTitle("Tasks");
		PDFFile.setAuthor("Anna");
		PDFFile.setSubject("To-do");
		PDFFile.setKeyWords("todo");
		PDFFile.setCreator("ToDo List");
		PDFFile.addMetaData(PDFFile.document);
		pdf.openDocument();
		pdf.addParagraph("My tasks", new Font());
		PDFFile.createList(Arrays.asList(milk, call));
		PDFFile.addTitlePage(PDFFile.document);
		Chapter chapter = new Chapter(new Paragraph("Details"), 1);
		Section section = chapter.addSection(new Paragraph("Table"));
		PDFFile.createTable(section);
		PDFFile.document.add(chapter);
		pdf.closeDocument();

		PdfReader reader = new PdfReader(file.getPath());
		assertEquals("Tasks", reader.getInfo().get("Title"));
		assertEquals("Anna", reader.getInfo().get("Author"));
		String first = PdfTextExtractor.getTextFromPage(reader, 1);
		assertTrue(first, first.contains("My tasks"));
		// Each list entry reads as its number, the description, " : " and the task date in
		// yyyy-MM-dd HH:mm:ss.
		assertTrue(first, first.contains("1. Buy milk : 2030-05-06 09:30:00"));
		assertTrue(first, first.contains("2. Call Anna : 2030-05-07 18:00:00"));
		assertTrue(first, first.contains("Title of the document"));
		// The title page text stays on page 1, and the chapter holding the table from createTable
		// lands on page 2.
		String second = PdfTextExtractor.getTextFromPage(reader, 2);
		assertTrue(second, second.contains("Table Header 1") && second.contains("2.3"));
		reader.close();
	}
}
