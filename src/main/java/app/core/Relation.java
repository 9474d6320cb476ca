/*
 * Holds one relation's code and display name, and provides a fixed table of thirteen relations
 * along with lookup of a name by its code.
 */
package app.core;

import java.util.ArrayList;

public final class Relation {
    public String code;
    public String name;

    public Relation() {
    }
    public Relation(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Builds a new list on every call, with codes that are the strings "1" to "13", so changes
     * made to a returned list never reach later lookups.
     */
    public ArrayList<Relation> getAllRelations() {
        ArrayList<Relation> relations = new ArrayList<>();
        relations.add(new Relation("1", "FATHER"));
        relations.add(new Relation("2", "MOTHER"));
        relations.add(new Relation("3", "SON"));
        relations.add(new Relation("4", "DAUGHTER"));
        relations.add(new Relation("5", "SPOUSE (HUSBAND/ WIFE)"));
        relations.add(new Relation("6", "HUSBAND"));
        relations.add(new Relation("7", "WIFE"));
        relations.add(new Relation("8", "BROTHER"));
        relations.add(new Relation("9", "SISTER"));
        relations.add(new Relation("10", "DAUGHTER IN LAW"));
        relations.add(new Relation("11", "BROTHER IN LAW"));
        relations.add(new Relation("12", "GRAND DAUGHTER"));
        relations.add(new Relation("13", "GRAND SON"));
        return relations;
    }

    /**
     * Searches the table in order; for example, "7" returns "WIFE", while an unknown or null code
     * matches no entry.
     */
    public String getNameForCode(String code) {
        for (Relation relation : getAllRelations()) {
            if (relation.code.equals(code)) {
                return relation.name;
            }
        }
        return ""; // Return empty string if code is not found
    }

    @Override
    public String toString() {
        // Return the name for display
        return name;
    }
}
