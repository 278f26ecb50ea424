package JTP;

import java.awt.Point;

/** Builds small levels from rows of characters for the rule tests. */
class Levels {
    /**
     * '.' empty, 'S' player 1 start, 'T' player 2 start, '1'-'5' normal tile of that height, 'i'
     * ice, 'g' gravity, '^' 'v' '<' '>' arrow tile allowing that one direction.
     */
    static Level of(boolean twoPlayer, String... rows) throws TileException {
        // A single row still makes a level two rows tall, with the extra row empty. The height
        // limit of 5 fits every digit.
        Level level = new Level(rows[0].length(), Math.max(2, rows.length), 5, twoPlayer);
        for (int y = 0; y < rows.length; y++)
            for (int x = 0; x < rows[y].length(); x++) {
                char c = rows[y].charAt(x);
                Point p = new Point(x, y);
                // Starts have height 0, and the last argument marks the start as player 2's.
                if (c == 'S' || c == 'T')
                    level.pushTile(p, new NrmTile(0, true), c == 'T');
                else if (Character.isDigit(c))
                    level.pushTile(p, new NrmTile(c - '0', false), false);
                else if (c == 'i')
                    level.pushTile(p, new IceTile(1), false);
                else if (c == 'g')
                    level.pushTile(p, new GrvTile(1), false);
                else if ("^v<>".indexOf(c) >= 0) {
                    // Indices 0 to 3 follow up, down, left, right, the same order as the direction
                    // codes.
                    boolean[] directions = new boolean[4];
                    directions["^v<>".indexOf(c)] = true;
                    level.pushTile(p, new ArwTile(1, false, directions), false);
                }
            }
        return level;
    }

    static LevelSet set(boolean twoPlayer, Level... levels) {
        // The set takes its size from the first level, so all levels passed must share that size.
        LevelSet set = new LevelSet("Test", levels[0].getTiles()[0].length, levels[0].getTiles().length, 5, twoPlayer);
        for (Level l : levels)
            set.addLevel(l);
        return set;
    }
}
