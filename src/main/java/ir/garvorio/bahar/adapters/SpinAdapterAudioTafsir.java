/*
 * Labels the audio tafsir spinner by each source's name, through the base adapter's hook.
 */
package ir.garvorio.bahar.adapters;

import android.content.Context;

import ir.garvorio.bahar.classes.TafsirAudio;

import java.util.List;

/**
 * Spinner of the audio tafsir sources, shown by name.
 */
public class SpinAdapterAudioTafsir extends SpinAdapterByName<TafsirAudio> {

    public SpinAdapterAudioTafsir(Context context, int textViewResourceId, List<TafsirAudio> values) {
        super(context, textViewResourceId, values);
    }

    /**
     * Used for both the closed spinner and its drop-down rows.
     */
    @Override
    protected String Label(TafsirAudio item) {
        return item.getName();
    }
}
