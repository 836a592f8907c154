package unnamed;

/** The player's animation ids by state and variant. */
public interface ActorAnimations {
	int[][] anims = { { 0 }, {}, { 1, 2 }, { 0, 0, 0, 8 }, { 25 }, { 23 },
			{ 3, 4, 5, 6, 7, 8, 9, 0, 0, 10 }, {}, {}, { 20, 12, 11, 0, 13, 21 }, { 14 }, { 15 },
			{ 15 }, { 17 }, { 22 } };
}
