package formatting;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Bill parameters of type date are sent in the pattern the biller names. */
public class UnitFormatterTest {

    @Test
    public void rewritesAPickedDateInTheBillersPattern() {
        assertEquals("2024-03-05", UnitFormatter.formatDate("yyyy-MM-dd", "05/03/2024"));
        // With an empty pattern the picked date is returned unchanged.
        assertEquals("05/03/2024", UnitFormatter.formatDate("", "05/03/2024"));
        // A value that cannot be parsed comes back as it was.
        assertEquals("not a date", UnitFormatter.formatDateValue("yyyy-MM-dd", "not a date"));
    }
}
