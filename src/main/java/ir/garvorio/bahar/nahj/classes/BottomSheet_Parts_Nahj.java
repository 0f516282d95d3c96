/*
 * Holds up to four texts for one phrase, filled by AdapterTitleParts.get_data_parts according to
 * each row's resource id and read by SetupBottomSheetNahj to fill the translate and commentary
 * tabs.
 */
package ir.garvorio.bahar.nahj.classes;

public class BottomSheet_Parts_Nahj {

    private String translate_shahidi;

    public String getTranslate_shahidi() {
        return this.translate_shahidi;
    }

    public void setTranslate_shahidi(String translate_shahidi) {
        this.translate_shahidi = translate_shahidi;
    }

    public String getTranslate_dashti() {
        return this.translate_dashti;
    }

    public void setTranslate_dashti(String translate_dashti) {
        this.translate_dashti = translate_dashti;
    }

    public String getCommentary_inNahj() {
        return this.commentary_inNahj;
    }

    public void setCommentary_inNahj(String commentary_inNahj) {
        this.commentary_inNahj = commentary_inNahj;
    }

    public String getCommentary_emam() {
        return this.commentary_emam;
    }

    public void setCommentary_emam(String commentary_emam) {
        this.commentary_emam = commentary_emam;
    }

    /**
     * Declared after their accessors; a field with no matching database row stays null, which
     * SetupBottomSheetNahj shows as missing text.
     */
    private String translate_dashti;
    private String commentary_inNahj;
    private String commentary_emam;
}
