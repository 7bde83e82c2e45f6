/*
 * Checks the area-over-REC score: it must be 0 for an exact fit, smaller for a nearer model, and
 * exactly 3 for one whose every error passes the clip. The REC points must merge repeated errors.
 * The expanded string form must multiply brackets out and cancel division by a single term.
 */
package ralleLia.gp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import ralleLia.gp.AbstractPopulation.FitnessFunction;

class IndividualTest {
	@Test
	void aorecIsZeroForAnExactFitAndLowerForABetterFit() throws Exception {
		// X1 × X2 + X1 is exactly the fixture target, so every residual is 0 and the area is 0
		// with or without the extra argument 5.
		Individual exact = Fixtures.parse("+,×,X1,X2,X1");
		assertEquals(0.0, exact.getAOREC(Fixtures.X, Fixtures.Y, FitnessFunction.MSE));
		assertEquals(0.0, exact.getAOREC(Fixtures.X, Fixtures.Y, 5, FitnessFunction.MSE));

		double[][] inputs = { Fixtures.X[0], Fixtures.X[1], Fixtures.X[2] };
		double[] labels = { 0, 1, 5 };
		double near = Fixtures.parse("0.0").getAOREC(inputs, labels, FitnessFunction.ABSOLUTE_ERROR);
		double far = Fixtures.parse("100.0").getAOREC(inputs, labels, FitnessFunction.ABSOLUTE_ERROR);
		// The constant 100 misses the labels 0, 1 and 5 by 100, 99 and 95. All of these are past
		// the clip at 3, so the curve stays at 0 and the whole 3 by 1 area lies above it.
		assertEquals(3.0, far);
		// Errors 0, 1 and 5, clipped at the null model's largest residual 3: the area under the
		// curve is 0.5 up to 1 and (2/3 + 5/6) up to 3, so 1 lies over it.
		assertEquals(1.0, near, 1e-12);
		assertTrue(near < far, near + " against " + far);

		// Repeated errors keep their highest fraction, and the largest error reaches 1.
		List<Point2D.Double> rec = List.of(new Point2D.Double(1, 2.0 / 3), new Point2D.Double(2, 1));
		Individual zero = Fixtures.parse("0.0");
		// With output 0 the errors are 1, 1 and 2. Error 1 appears once at fraction 2/3, and error
		// 2 reaches 1.
		double[] repeated = { 1, 1, 2 };
		assertEquals(rec, Arrays.asList(zero.getAllRECCoordinates(inputs, repeated, FitnessFunction.ABSOLUTE_ERROR)));
		assertEquals(rec, Arrays.asList(zero.getRECCoordinates(inputs, repeated, 3, FitnessFunction.ABSOLUTE_ERROR)));
	}

	@Test
	void expandedFormMultipliesOutAndDividesBySingleTerms() {
		String expanded = Fixtures.parse("×,+,X1,1.0,X2").getExpandedStringFunction();
		// (X1 + 1.0) × X2 expands to two terms whose order is not fixed, so the text is split on "
		// + " and compared as a set.
		assertEquals(Set.of("1.0 × X1 × X2", "1.0 × X2"), Set.of(expanded.split(" \\+ ")));
		// (2.0 × X1) ÷ X1 cancels to the plain constant.
		assertEquals("2.0", Fixtures.parse("÷,×,2.0,X1,X1").getExpandedStringFunction());
		// 1.5 × 2.0 - X2 × X2 folds the constants to 3.0, and the squared input gets coefficient
		// -1.0.
		assertEquals("3.0 + -1.0 × X2^2", Fixtures.parse("-,×,1.5,2.0,×,X2,X2").getExpandedStringFunction());
	}
}
