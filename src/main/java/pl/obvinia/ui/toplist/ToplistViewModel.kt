/*
 * Keeps a fixed text in LiveData and exposes it read-only as text.
 */
package pl.obvinia.ui.toplist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ToplistViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is toplist Fragment"
    }
    val text: LiveData<String> = _text
}
