/*
 * Checks three crossover behaviours. A crossover the tests treat as terminal-only must keep each
 * child the length of its parent. Fragment depths are measured on a hand-built tree. A brood
 * scored by AUROC must hand back its best member, which here is one of the parents.
 */
package ralleLia.gp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import ralleLia.gp.AbstractPopulation.FitnessFunction;

class CrossoverTest {
	@Test
	void terminalOnlyCrossoverSwapsLeavesAndKeepsLengths() throws Exception {
		// The test name calls this configuration terminal-only: a leaf swapped for a leaf leaves
		// each child as long as the parent it came from.
		Crossover crossover = new Crossover(0.0, 5);
		for (int n = 0; n < 200; n++) {
			Individual p1 = new Individual(IndividualDescriptor.IndividualGrowMethod.GROW, 4, 2, Fixtures.FUNCTIONS,
					Fixtures.INPUTS, Fixtures.CONSTANTS, 0.7);
			Individual p2 = new Individual(IndividualDescriptor.IndividualGrowMethod.GROW, 4, 2, Fixtures.FUNCTIONS,
					Fixtures.INPUTS, Fixtures.CONSTANTS, 0.7);
			// Single-node trees are skipped, because, as the brood test below notes, a one-node
			// parent cannot be cut.
			if (p1.getLength() == 1 || p2.getLength() == 1)
				continue;
			Individual[] children = crossover.cross(p1, p2, true, Fixtures.INPUTS, Fixtures.CONSTANTS, 250, 17);
			assertEquals(p1.getLength(), children[0].getLength());
			assertEquals(p2.getLength(), children[1].getLength());
		}
	}

	@Test
	void fragmentDepthsReachTheRightSubtreeOfATwoInputStart() {
		// The root + lies at depth 1; its right subtree + X2 X2 reaches depth 3.
		assertArrayEquals(new int[] { 1, 3 }, Utils.getFragmentDepths(Fixtures.parse("+,X1,+,X2,X2").getNodes(), 0, 4));
	}

	@Test
	void broodUnderAurocReturnsItsBestScoringMember() {
		Crossover crossover = new Crossover();
		crossover.setBroodUse(true);
		crossover.setBroodSize(2, 1);
		// BINARY is 1 exactly where X1 > 0, so X1 alone orders the rows perfectly for AUROC.
		crossover.setData(Fixtures.X, Fixtures.BINARY);
		crossover.setFitnessFunction(FitnessFunction.AUROC);
		// One-node parents cannot be cut, so the brood is made of the parents themselves; X1
		// separates the classes and X2 does not.
		Individual weak = Fixtures.parse("X2"), strong = Fixtures.parse("X1");
		Individual[] children = crossover.cross(weak, strong, true, Fixtures.INPUTS, Fixtures.CONSTANTS, 250, 17);
		// assertSame requires the parent object itself, not a copy, to be returned as the first
		// child.
		assertSame(strong, children[0]);
	}
}
