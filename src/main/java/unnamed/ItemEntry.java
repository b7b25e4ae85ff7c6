package unnamed;

/**
 * Wraps a row index into item table 1 of sceneData; the short cast truncates indexes beyond the
 * short range.
 */
public final class ItemEntry extends GameUtil implements GameTables
{
    public short index;
    
    public ItemEntry(final int index) {
        this.index = (short)index;
    }
    
    public final void setIndex(final int index) {
        this.index = (short)index;
    }
    
    public final String getName() {
        return this.getText(sceneData[1][this.index][1]);
    }
    
    public final short getOwnedCount() {
        // The owned count comes from GameState.itemCounts by the same index, so that array must
        // cover every item row.
        return GameState.itemCounts[this.index];
    }
    
    // Column 2 selects how the description template in column 8 is filled in
    public final String getDescription() {
        switch (sceneData[1][this.index][2]) {
            case 0: {
                // Type 0 picks one of two text entries, 149 when column 4 is 0 and 151 otherwise;
                // column 3 offsets from text 144.
                return this.formatTextStrings(sceneData[1][this.index][8], new String[] { this.getText(sceneData[1][this.index][3] + 144), this.getText(((sceneData[1][this.index][4] == 0) ? 0 : 2) + 149) });
            }
            case 1: {
                return this.formatTextInt(sceneData[1][this.index][8], sceneData[1][this.index][4]);
            }
            case 2: {
                return this.formatTextString(sceneData[1][this.index][8], this.getText(sceneData[1][this.index][4] + 261));
            }
            case 3: {
                // Type 3 fills three slots: the name offset from text 138 and the raw numbers in
                // columns 5 and 6.
                return this.formatTextStrings(sceneData[1][this.index][8], new String[] { this.getText(sceneData[1][this.index][4] + 138), new StringBuffer().append("").append(sceneData[1][this.index][5]).toString(), new StringBuffer().append("").append(sceneData[1][this.index][6]).toString() });
            }
            default: {
                return this.getText(sceneData[1][this.index][8]);
            }
        }
    }
    
    /**
     * Reads any column of the item row; no bounds check on column.
     */
    public final short getStat(final byte column) {
        return sceneData[1][this.index][column];
    }
}
