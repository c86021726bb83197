package Sav.Processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules by which a Concept turns a name into its identifier (the key a base stores) and
 * back into text.
 */
public class ConceptTest {

	/** Encodes the name, then prints it from the identifier alone, as a concept read from a base is. */
	static String roundTrip(String name) {
		return new Concept(new Concept(name).identifier).toString();
	}

	@Test
	public void nameComesBackFromItsIdentifier() {
		assertEquals("Hello World", roundTrip("Hello World"));
		assertEquals("R2D2 unit", roundTrip("R2D2 unit"));
		assertEquals("Caf\u00e9", roundTrip("Caf\u00e9"));
		assertEquals("\"a string\"", roundTrip("\"a string\""));
		assertEquals("$Word", roundTrip("$Word"));
	}

	@Test
	public void numberDropsTrailingZerosOfItsFraction() {
		Concept number = new Concept("#12.50");
		assertTrue(number.isNumber());
		assertEquals("12.5", number.toString());
	}

	@Test
	public void quoteIsANameThatOpensWithAQuote() {
		assertTrue(new Concept("'abc'").isQuote());
		assertFalse(new Concept("abc").isQuote());
	}

	@Test
	public void classPathPrintsItsConnectorAsColon() {
		assertEquals("a:b", new Concept(new Concept("a"), 57, new Concept("b")).toString());
		assertEquals("a:12", new Concept("a:#12", ':').toString());
		assertEquals("a #12", new Concept("a #12", ' ').toString());
		assertEquals("12:a", new Concept("#12:a", ':').toString());
	}

	/** Read from the identifier alone, a character of 5, 10 or 15 bits, and the name's text is kept. */
	@Test
	public void firstCharComesFromTheIdentifier() {
		assertEquals('\u0001', new Concept(new Concept("\u0001x").identifier).getFirstChar());
		assertEquals('\u0101', new Concept(new Concept("\u0101bc").identifier).getFirstChar());
		assertEquals('\u4e2d', new Concept(new Concept("\u4e2d\u6587").identifier).getFirstChar());
		Concept hello = new Concept(new Concept("Hello").identifier);
		assertEquals('H', hello.getFirstChar());
		assertEquals("Hello", hello.toString());
	}

	/** Class paths with the same name compare by their values, numbers by value. */
	@Test
	public void classPathsCompareByTheirValues() {
		assertTrue(new Concept("#1:a", ':').compareTo(new Concept("#1:b", ':')) < 0);
		assertTrue(new Concept("#1:#40", ':').compareTo(new Concept("#1:#9", ':')) > 0);
	}
}
