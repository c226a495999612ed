/*
 * Checks the radar chart with two people's five skill scores. It expects spokes in data order, one
 * point per row, and one closed path per person whose first vertex reflects the Speed score. A
 * dataset with a header and no rows must draw no paths.
 */
package com.ibm.rave.bundles.radarBundle;

import static com.ibm.rave.bundles.Charts.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.bundles.Charts;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RadarBundleTest {

	static final String SKILLS = "skill,score,person;Speed,8,Ann;Power,6,Ann;Skill,9,Ann;Stamina,5,Ann;Focus,7,Ann;"
			+ "Speed,5,Bob;Power,9,Bob;Skill,6,Bob;Stamina,8,Bob;Focus,4,Bob";

	@Test
	public void categoriesGoRoundTheCircleWithPointsAndAClosedLinePerSeries() {
		Charts.chart("radar", c -> Charts.data(c, "data", Charts.rows(SKILLS), "x=skill", "y=score", "color=person"), (c, svg, image) -> {
			// Spoke labels keep the order in which the skills first appear in the rows.
			assertEquals(List.of("Speed", "Power", "Skill", "Stamina", "Focus"), texts(svg.selectAll(".spoke text")));
			assertEquals(10, svg.selectAll(".element-group .element-shape").size());
			List<String> lines = new ArrayList<String>();
			svg.selectAll(".element-path .element-shape").each((node, d, i, j) -> lines.add((String) node.getAttribute("d")));
			assertEquals(2, lines.size());
			// Splitting on M or L leaves an empty string before the first command, so length - 1
			// counts the vertices.
			for (String line : lines) {
				// five vertices, closed back to the first
				assertEquals(5, line.split("[ML]").length - 1);
				assertTrue(line, line.endsWith("Z"));
			}
			// Speed is straight up: Ann's 8 lies farther out than Bob's 5
			double ann = Double.parseDouble(lines.get(0).split("[ML,]")[2]), bob = Double.parseDouble(lines.get(1).split("[ML,]")[2]);
			// Index 2 after splitting on M, L and commas is the first vertex's y, on the Speed
			// spoke. The ratio of the two must match the scores 8 and 5 to within 0.01.
			assertEquals(8 / 5.0, ann / bob, 0.01);
		});
	}

	@Test
	public void noRowsDrawAnEmptyChart() {
		// Only a header is given, so the slots map to existing columns but there are no rows to
		// draw.
		Charts.chart("radar", c -> Charts.data(c, "data", Charts.rows("skill,score,person"), "x=skill", "y=score", "color=person"),
				(c, svg, image) -> assertEquals(0, svg.selectAll(".element-path .element-shape").size()));
	}
}
