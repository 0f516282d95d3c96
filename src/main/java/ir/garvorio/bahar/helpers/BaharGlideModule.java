package ir.garvorio.bahar.helpers;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/** Lets Glide's annotation processor write GlideApp, GlideRequests and GlideRequest in this package. */
@GlideModule
public final class BaharGlideModule extends AppGlideModule {
}
