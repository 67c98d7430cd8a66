// Plain stand-in for Firebase KTX's Firebase: the receiver of the product extension properties.
package com.google.firebase.ktx

object Firebase
