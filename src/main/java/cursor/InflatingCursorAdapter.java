/*
 * Gives CursorAdapter list rows and drop-down rows inflated from one layout resource chosen at
 * construction; subclasses still bind the cursor data to those rows.
 */
package cursor;

public abstract class InflatingCursorAdapter extends androidx.cursoradapter.widget.CursorAdapter {
    private int newViewLayout;
    private int dropDownLayout;
    private android.view.LayoutInflater inflater;

    public InflatingCursorAdapter(android.content.Context context, int layoutId, android.database.Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.newViewLayout = layoutId;
        this.dropDownLayout = layoutId;
        // The inflater comes from the constructor's context and is reused for every row.
        this.inflater = (android.view.LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public android.view.View newView(android.content.Context context, android.database.Cursor cursor, android.view.ViewGroup parent) {
        // attachToRoot is false because the adapter's caller adds the row; parent still supplies
        // layout params.
        return inflater.inflate(newViewLayout, parent, false);
    }

    @Override
    public android.view.View newDropDownView(android.content.Context context, android.database.Cursor cursor, android.view.ViewGroup parent) {
        // Uses dropDownLayout, which the constructor sets to the same layout id as newViewLayout.
        return inflater.inflate(dropDownLayout, parent, false);
    }
}
