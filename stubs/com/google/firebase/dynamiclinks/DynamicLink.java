// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links, no longer
// served): builds the long link from its inputs, and a short link from the long link's hash.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DynamicLink {
    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class AndroidParameters {
        final String packageName;

        AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static final class Builder {
            private final String packageName;

            public Builder() {
                // No package name is known here, so apn is then left out of the link; the real
                // no-argument builder uses the calling app's package name.
                this(null);
            }

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    public static final class IosParameters {
        final String bundleId;

        IosParameters(String bundleId) {
            this.bundleId = bundleId;
        }

        public static final class Builder {
            private final String bundleId;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public IosParameters build() {
                return new IosParameters(bundleId);
            }
        }
    }

    public static final class SocialMetaTagParameters {
        final String title;
        final String description;
        final Uri imageUrl;

        SocialMetaTagParameters(String title, String description, Uri imageUrl) {
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
        }

        public static final class Builder {
            private String title;
            private String description;
            private Uri imageUrl;

            public Builder setTitle(String title) { this.title = title; return this; }

            public Builder setDescription(String description) { this.description = description; return this; }

            public Builder setImageUrl(Uri imageUrl) { this.imageUrl = imageUrl; return this; }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(title, description, imageUrl);
            }
        }
    }

    public static final class Builder {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters android;
        private IosParameters ios;
        private SocialMetaTagParameters social;

        Builder() {
        }

        public Builder setLink(Uri link) { this.link = link; return this; }

        public Builder setDomainUriPrefix(String prefix) { this.domainUriPrefix = prefix; return this; }

        public Builder setAndroidParameters(AndroidParameters p) { this.android = p; return this; }

        public Builder setIosParameters(IosParameters p) { this.ios = p; return this; }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters p) { this.social = p; return this; }

        /** The long link: the domain with link, apn, ibi, st, sd and si query parameters. */
        public DynamicLink buildDynamicLink() {
            Uri.Builder b = Uri.parse(domainUriPrefix + "/").buildUpon();
            if (link != null) b.appendQueryParameter("link", link.toString());
            if (android != null && android.packageName != null) b.appendQueryParameter("apn", android.packageName);
            if (ios != null) b.appendQueryParameter("ibi", ios.bundleId);
            if (social != null) {
                if (social.title != null) b.appendQueryParameter("st", social.title);
                if (social.description != null) b.appendQueryParameter("sd", social.description);
                if (social.imageUrl != null) b.appendQueryParameter("si", social.imageUrl.toString());
            }
            return new DynamicLink(b.build());
        }

        /** A short link made from the long link's hash; fails without a link or a domain. */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            // Nothing is sent to a link service and suffix is ignored; the real call asks the
            // service, which makes a short or unguessable suffix.
            if (link == null || domainUriPrefix == null) {
                return Tasks.forException(new IllegalArgumentException("link and domain are needed"));
            }
            final Uri longLink = buildDynamicLink().getUri();
            // The path is the long link's String.hashCode in hex, one to eight digits: a hash of
            // -1 gives the domain plus /ffffffff, and two long links with equal hashes share one
            // short link.
            final Uri shortLink = Uri.parse(domainUriPrefix + "/" + Integer.toHexString(longLink.toString().hashCode()));
            final Uri preview = longLink.buildUpon().appendQueryParameter("d", "1").build();
            return Tasks.forResult(new ShortDynamicLink() {
                public Uri getShortLink() { return shortLink; }
                public Uri getPreviewLink() { return preview; }
            });
        }
    }
}
