/*
 * Checks generation events and the done event of the event-firing population. A shared handler
 * records each generation number in order and counts done events. A fixed four-generation run must
 * report generations 1 to 4 and one done event. Calling stopnow from the generation handler at
 * generation 2 must end a ten-generation run there, and the done event must still fire exactly
 * once.
 */
package ralleLia.gp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ralleLia.gp.AbstractPopulation.SelectionMethod;
import ralleLia.gp.events.GPDoneEvent;
import ralleLia.gp.events.GPEventHandler;
import ralleLia.gp.events.GPGenerationEvent;

class PopulationVTest {
	/**
	 * JUnit 5 makes a new instance for each test method by default, so this list and the done
	 * count start empty for each test.
	 */
	private final List<Integer> generations = new ArrayList<Integer>();
	private int done = 0;

	private PopulationV population(final int stopAt) {
		final PopulationV population = new PopulationV(20, Fixtures.descriptor());
		population.setPrintStatus(false);
		GPEventHandler handler = new GPEventHandler() {
			public void GPDone(GPDoneEvent e) {
				done++;
			}

			public void GPGeneration(GPGenerationEvent e) {
				generations.add(e.getGenerationNumber());
				// A stopAt of -1 never matches, since the recorded generation numbers start at 1.
				if (e.getGenerationNumber() == stopAt)
					population.stopnow();
			}
		};
		population.addGPDoneHandler(handler);
		population.addGPGenerationHandler(handler);
		return population;
	}

	@Test
	void firesOneGenerationEventPerGenerationAndOneDoneEvent() {
		population(-1).evolve(true, SelectionMethod.TOURNAMENT, Fixtures.X, Fixtures.Y, null, null,
				new FixedGenerationsStoppingCriterion(4));
		assertEquals(List.of(1, 2, 3, 4), generations);
		assertEquals(1, done);
	}

	@Test
	void stopnowFromAGenerationHandlerStopsTheRun() {
		PopulationV population = population(2);
		population.evolve(false, SelectionMethod.TOURNAMENT, Fixtures.X, Fixtures.Y, null, null,
				new FixedGenerationsStoppingCriterion(10));
		assertEquals(List.of(1, 2), generations);
		// The generation counter must also stop at 2, matching the last event received.
		assertEquals(2, population.getGenerationNumber());
		assertEquals(1, done);
	}
}
