package Sav.Z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import Sav.Processor.Association;
import Sav.Processor.Concept;

/**
 * Writing, deleting and querying, run through Session.z as a host runs scripts; a query prints
 * its result into report().
 */
public class ScriptWriteQueryTest extends ScriptHost {

	/**
	 * Job 1. "x:[a, b]" prints a path, "()" a concept that is also an object of its own. The key
	 * relation finds person 1 the second time and adds age 31 to it; Nice takes Capital's
	 * relation as its identity. Deleting (country: France) takes the path country:France and
	 * leaves the name country, which the write put in as a concept of its own.
	 */
	@Test
	public void writesAndDeletes() {
		run("city: Paris; city: [Rome, Oslo]; Berlin =; list: #; list: #; x: {a, b};"
			+ " Paris(country: France)(size: 3); person: (name: \"Ann\")(age: 30);"
			+ " person: (name: \"Ann\")(age: 31); Capital(country: France); Nice = Capital;"
			+ " Berlin = :city;");
		assertEquals(lines("Berlin():city,", "Capital,", "Nice,", "Paris,", "a,", "age():[",
			"        30,", "        31", "      ],", "b,", "city():[", "         Oslo,",
			"         Paris,", "         Rome", "       ],", "country():France,", "list():[",
			"         1,", "         2", "       ],", "name():\"Ann\",", "person():1,",
			"size():3,", "x():[", "      a,", "      b", "    ];"), run("=;"));
		assertEquals(lines("person:1( age:[", "                30,", "                31",
			"              ],", "          name:\"Ann\"", "        );"), run("$pr(person: 1);"));
		assertEquals(lines("Nice( country():France", "    );"), run("$pr(Nice);"));

		run("Nice ~ Capital; Paris ~ (country: France);");
		assertEquals(lines("Nice( ", "    );"), run("$pr(Nice);"));
		assertEquals(lines("Paris( country,", "       size():3", "     );"), run("$pr(Paris);"));
		run("Paris ~ (); Capital ~;");
		assertEquals(lines("Paris( ", "     );"), run("$pr(Paris);"));
		assertFalse(run("=;").contains("Capital"));
	}

	static Association word(String name, int sense) throws Exception {
		Association a = new Association();
		a.set(new Concept(name));
		a.setSense(sense);
		return a;
	}

	/**
	 * An identity with a class (a value of sense 57, as DataBase takes it): each class of Nice,
	 * the nested a:b too, takes the relations of Capital's class of that name, and deleting the
	 * identity takes them off every class again.
	 */
	@Test
	public void identityWithAClassReachesEveryClass() throws Exception {
		run("Capital: a(x: 1); Capital: a: b(y: 2); Capital: c(z: 3); Nice: a: b; Nice: c;");
		ss.db.insertIdentity(word("Nice", 64), word("Capital", 57));
		assertEquals(lines("Nice:a( x:1", "      );", "Nice:a:b( y:2", "        );", "Nice:c( z:3", "      );"),
			run("$pr(Nice: a); $pr(Nice: a: b); $pr(Nice: c);"));
		ss.db.deleteIdentity(word("Nice", 64), word("Capital", 57));
		assertEquals(lines("Nice:a( ", "      );", "Nice:a:b( ", "        );", "Nice:c( ", "      );"),
			run("$pr(Nice: a); $pr(Nice: a: b); $pr(Nice: c);"));
	}

	/**
	 * The deletes and queries that select a word in a context. DataBase.selectClass1 takes
	 * key.get(value, 57, 57, 64, 0, 1) of [city] and [city:Paris], which keeps city:Paris; a word
	 * not in the context gives nothing, not the bare context.
	 */
	@Test
	public void selectsAndDeletesAWordInAContext() {
		run("city: [Paris, Rome]; Paris(country: France); Oslo(country: Norway);");
		assertEquals(lines("city:Paris;"), run("= city: Paris;"));
		assertEquals(lines("Paris;"), run("= *(country: France);"));
		run("city: Paris ~;");
		assertEquals(lines("city:Rome;"), run("= city: *;"));
		assertFalse(ss.z("= city: Paris;"));
		assertEquals("city:Paris", ss.failures()[0].message());
	}

	/**
	 * The base keeps the numbers under a name at one length, so 1 and 2 are padded once 32 comes.
	 * A relation written later with the value 1 joins that padded 1 and is found by it. The union
	 * that $x keeps pads its 2 the same way when 64 joins it.
	 */
	@Test
	public void numbersOfAnotherLengthJoinThePaddedOnes() {
		run("age: [1, 2]; p(age: 32); q(age: 1);");
		assertEquals(lines("age:[", "      1,", "      2,", "      32", "    ];"), run("= age: *;"));
		assertEquals(lines("q;"), run("= *(age: 1);"));
		run("$x = [2, 64]; city: $x;");
		assertEquals(lines("city:[", "       2,", "       64", "     ];"), run("= city: *;"));
	}

	/**
	 * "^" takes the numbers between its bounds by value, though 1.25, 3, 7 and 12 are padded once
	 * 45 comes; a bound that isn't stored, 1 (the first digit of 45) or 1.1, starts before 1.25.
	 */
	@Test
	public void rangesTakeNumbersByValue() {
		run("a: [1.25, 3, 7, 12, 45];");
		assertEquals(lines("a:[", "    7,", "    12", "  ];", "a:[", "    12,", "    45", "  ];",
			"a:[", "    7,", "    12,", "    45", "  ];", "a:3;",
			"a:[", "    1.25,", "    3,", "    7,", "    12", "  ];", "a:[", "    1.25,", "    3", "  ];"),
			run("= a: 5 ^ 40; = a: 10 ^ 99; = a: 5 ^; = a: 3 ^ 3; = a: 1 ^ 20; = a: 1.1 ^ 3;"));
	}

	/**
	 * After a parenthesis term with an empty list, a step that finds nothing ends the chain with
	 * its context: "town #" has no member in city:Paris, so city:Paris is the result.
	 */
	@Test
	public void emptySpaceStepAfterEmptyParenthesesGivesTheContext() {
		run("city: Paris;");
		assertEquals(lines("city:Paris;"), run("= city: Paris(): town #;"));
	}

	/** Job 2: each read operator, on objects and paths whose order the base keeps sorted. */
	@Test
	public void queriesPrintTheirResults() {
		run("city: [Paris, Rome, Oslo]; list: #; list: #; list: #; size: 3; a =; b =; c =; d =;"
			+ " Paris(size: 3); Rome(size: 4);");
		assertEquals(lines("city:[", "       Oslo,", "       Paris,", "       Rome", "     ];",
			"list:3;",
			"list:[", "       2,", "       3", "     ];",
			"list:1,", "size:[", "       3,", "       4", "     ];",
			"a,", "c;",
			"b,", "c;",
			"a,", "c;",
			"3,", "4;",
			"3,", "4;",
			"Oslo,", "Paris,", "Rome;",
			"city;",
			"city;",
			"Paris;"),
			run("= city: *; = list: #; = list: #2 ^ #3; = [list: #1, size: *]; = {a, c};"
				+ " = [{a, b, c} = {b, c, d}]; = [{a, b, c} ~ b]; = size/; = /size/;"
				+ " = city: *|; = city: *\\; = |city; = *(size: 3);"));
	}

	/**
	 * "/c" gives the names c stands under; "a//c" the value of a that is such a name, also where c
	 * (here [/Rex]) records no definitions of its own.
	 */
	@Test
	public void slashesGiveTheNameOfAWord() {
		run("animal: dog: [Rex, Fido]; animal: cat: Tom;");
		assertEquals(lines("animal:dog;", "dog;"), run("= /Rex; = animal//Rex;"));
		assertEquals(lines("cat,", "dog;"), run("= animal//[/Rex, /Tom];"));
	}

	/** The failure names the path that gave nothing, at the column of #5. */
	@Test
	public void emptyQueryIsAFailureNamingTheExpression() {
		run("list: #;");
		assertFalse(ss.z("= list: #5;"));
		assertEquals("Failure: line 1, column 9: list:#5", ss.failures()[0].toString());
	}

	/** A union skips the item that gave nothing and prints the rest, but still reports it. */
	@Test
	public void unionSkipsAnEmptyItemAndReportsIt() {
		run("list: #;");
		assertFalse(ss.z("= [list: #5, list: #1];"));
		assertEquals(lines("list:1;"), ss.report());
		assertEquals("list:#5", ss.failures()[0].message());
	}

	/** "= a, b;" is "(= a), b": a is printed, and b alone is virtual, so nothing is written. */
	@Test
	public void commaAfterAQueryEndsTheQuery() {
		run("c =;");
		assertEquals(lines("a;"), run("= a, b;"));
		assertEquals(lines("c;"), run("=;"));
	}

	/** The operand of "=" reads only, and a base opened for use takes no description. */
	@Test
	public void readOnlyPlacesRefuseWrites() throws Exception {
		assertFalse(ss.z("= $pl(a);"));
		assertEquals("Unexpected procedure", ss.errors()[0].message());
		ss.clearWarnings();
		run("city: Paris;");
		ss.useBase();
		assertFalse(ss.z("city: Rome;"));
		assertEquals("Description for non-modifiable database", ss.errors()[0].message());
		assertEquals(lines("city:Paris;"), run("= city: *;"));
	}
}
