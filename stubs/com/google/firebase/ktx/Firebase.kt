// Stand-in for the Firebase entry object, which no registry here serves (see FirebaseAnalytics).
package com.google.firebase.ktx

object Firebase
