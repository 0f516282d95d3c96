/*
 * An id and name pair used for the price lists. Each of the two static methods builds a new list
 * on every call, so callers may change the returned list.
 */
package ir.garvorio.bahar.Quiz.Utils;

import java.util.ArrayList;
import java.util.List;

import ir.garvorio.bahar.classes.PayRequest;
import ir.garvorio.bahar.classes.PayRequsetType;

/**
 * A kind of price (money or credit) entry. In both lists the id equals the list index, and the
 * screens send the spinner position as the type code.
 */
public class PriceType {
    private int id;
    private String name;

    public PriceType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Kinds of a price an admin gives users.
     */
    public static List<PriceType> getPriceTypes() {
        List<PriceType> list = new ArrayList<>();
        // Ids run from 0 to 3 in order, so each id matches its position in the returned list.
        list.add(new PriceType(0, "جایزه آزمون"));
        list.add(new PriceType(1, "جایزه رتبه"));
        list.add(new PriceType(2, "هدیه"));
        list.add(new PriceType(3, "سایر"));
        return list;
    }

    /**
     * The payout kinds a user may ask for (0 top-up card, 1 card to card, 2 charity, 3 support of
     * the app): the first four pay request types.
     */
    public static List<PriceType> getRequstTyps() {
        List<PriceType> list = new ArrayList<>();
        for (PayRequsetType type : PayRequest.GetRequsetTypes()) {
            // Only request types with ids up to 3 are kept, in the order GetRequsetTypes gives
            // them.
            if (type.getId() <= 3) list.add(new PriceType(type.getId(), type.getName()));
        }
        return list;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
