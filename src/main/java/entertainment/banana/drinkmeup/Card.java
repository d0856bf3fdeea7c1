/*
 * Pairs two integers, an id and an nr, in public mutable fields.
 */
package entertainment.banana.drinkmeup;

class Card {
    public int id;
    public int nr;

    public Card(int id, int nr) {
        this.id = id;
        this.nr = nr;
    }
}
