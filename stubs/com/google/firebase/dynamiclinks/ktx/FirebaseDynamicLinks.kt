// Stand-in for the Kotlin extension of com.google.firebase:firebase-dynamic-links-ktx
// (com.google.firebase.dynamiclinks.ktx.dynamicLinks).
// Why: the -ktx artifact is not served by any package registry reachable from this build, while
// the main firebase-dynamic-links artifact is; this one-line extension is all the app uses of it.
package com.google.firebase.dynamiclinks.ktx

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.ktx.Firebase

/** The default FirebaseDynamicLinks instance. */
val Firebase.dynamicLinks: FirebaseDynamicLinks
    get() = FirebaseDynamicLinks.getInstance()
