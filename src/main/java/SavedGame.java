import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

// a stored game, kept in the record store "SavedGame"
public final class SavedGame {
    private static final String STORE_NAME = "SavedGame";
    private boolean saved;
    private byte difficulty;
    private byte levelIndex;
    private long elapsedTime;
    private byte[] tileCols;
    private byte[] tileRows;
    private byte[][] tileGrid;

    SavedGame() {
        // the store's first record:
        //   byte  difficulty (0 to 3, the grid is n x n with n = SlidePuzzleCanvas.gridSizes[difficulty])
        //   byte  picture index (0 for /Level1.jpg)
        //   long  time played, in milliseconds
        //   n*n bytes: the column of each tile (tile i shows the picture's column i % n, row i / n; the last tile is the gap)
        //   n*n bytes: the row of each tile
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, false);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            if (records.hasNextElement()) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(records.nextRecord()));
                this.difficulty = in.readByte();
                this.levelIndex = in.readByte();
                this.elapsedTime = in.readLong();
                byte n = SlidePuzzleCanvas.gridSizes[this.difficulty];
                this.tileCols = new byte[n * n];
                this.tileRows = new byte[n * n];
                in.readFully(this.tileCols);
                in.readFully(this.tileRows);
                this.tileGrid = new byte[n][n];
                byte idx = 0;
                while (idx < n * n) {
                    this.tileGrid[this.tileCols[idx]][this.tileRows[idx]] = idx;
                    idx = (byte)(idx + 1);
                }
                this.saved = true;
            }
            store.closeRecordStore();
        }
        catch (Exception e) {
            // empty catch block
        }
    }

    final boolean hasSavedGame() {
        return this.saved;
    }

    final byte[][] getTileGrid() {
        return this.tileGrid;
    }

    final byte[] getTileCols() {
        return this.tileCols;
    }

    final byte[] getTileRows() {
        return this.tileRows;
    }

    final long getElapsedTime() {
        return this.elapsedTime;
    }

    final byte getDifficulty() {
        return this.difficulty;
    }

    final byte getLevelIndex() {
        return this.levelIndex;
    }

    final void clear() {
        this.saved = false;
        try {
            RecordStore.deleteRecordStore(STORE_NAME);
        }
        catch (Exception e) {
            // empty catch block
        }
    }
}
