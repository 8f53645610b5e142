package com.calrevo.freedomcareplus.uiCompose.screens.payScreen

import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calrevo.freedomcareplus.Applications.MyApplication
import com.calrevo.freedomcareplus.database.PersonRecord
import com.calrevo.freedomcareplus.server.AWSS3ResponseData
import com.calrevo.freedomcareplus.server.SQLServer
import com.calrevo.freedomcareplus.tasks.S3ActionsTask
import com.calrevo.freedomcareplus.tasks.S3Command
import com.calrevo.freedomcareplus.uiCompose.data.DocumentData
import com.calrevo.freedomcareplus.uiCompose.data.DocumentType
import com.calrevo.freedomcareplus.uiCompose.data.TimesheetFileInfo
import com.calrevo.freedomcareplus.utils.SSS_Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PayScreenViewModel : ViewModel() {
    companion object {
        const val TAG = "PayScreenViewModel"
    }
    private var mUtils: SSS_Utils? = null
    var caregiver: PersonRecord? = null
    var isFromPayButton: Boolean = false
    /**
     * The default does nothing, so saving is silently skipped until a real handler is assigned.
     */
    var saveDocumentFile: (ByteArray, String) -> Unit = { _, _ -> }
    var handleItemSelected: (DocumentData) -> Unit = {}


    // M A I N   P A Y   S C R E E N   S T A T E
    private val _bucketItems = MutableLiveData<List<DocumentData>>()
    val bucketItems: LiveData<List<DocumentData>> get() = _bucketItems

    fun updateBucketItems(items: List<DocumentData>) {
        // This sets the value directly, so call it from the main thread.
        _bucketItems.value = items
    }
    // End main pay screen state

    /***************************  S A V E D   D O C U M E N T S   *****************************************/
    private val _selectedDocumentType = MutableLiveData<DocumentType>()
    val selectedDocumentType: LiveData<DocumentType> get() = _selectedDocumentType
    fun setSelectedDocumentType(docType: DocumentType) {
        Log.d(TAG, "Selected doc type = ${docType.id}")
        _selectedDocumentType.value = docType
    }


    var preSelectedType = ""
    private fun parseFilename(filename: String) : TimesheetFileInfo? {
        var timesheetInfo = TimesheetFileInfo.parseTimesheetFilename(filename)
        Log.d(TAG, "Parsed file: $timesheetInfo")
        return timesheetInfo
    }
    // End saved documents state

    /*****************************   S P I N N E R   *********************************************/
    private val _showSpinner = mutableStateOf(false)
    /**
     * This exposes a read-only view, so only this class can toggle the spinner.
     */
    val showSpinner: State<Boolean> = _showSpinner
    /*****************************  E R R O R S    *************************************************/
    private val _errorLiveData = MutableLiveData<String>()
    val errorLiveData: LiveData<String> = _errorLiveData
    fun setErrorLiveData(errorString: String) {
        // LiveData.setValue must be called on the main thread. Background callers need postValue
        // instead.
        _errorLiveData.value = errorString
    }
    fun resetErrorState() {
        // Observers receive null here and must treat it as "no error" rather than as a message.
        _errorLiveData.value = null
    }

    /**
     * This generates overloads so Java callers can omit either trailing argument.
     */
    @JvmOverloads
    fun fetchDataFromNetwork(type: DocumentType? = _selectedDocumentType.value, initialLoad: Boolean = false) {
        // Lists the S3 objects for the given document type while the spinner is shown.
        // Results arrive through onS3CompleteListener; failures are reported via errorLiveData.
        type?.let { notNullType ->
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    // Show the spinner
                    withContext(Dispatchers.Main) {
                        _showSpinner.value = true
                    }
                    // Fetch data over the network
                    readS3List(notNullType)

                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        // Handle error on the main thread
                        Log.e(TAG, "Error: ${e.message}")
                        _errorLiveData.value = "An error occurred: ${e.message}"
                    }
                } finally {
                    // Hide the spinner
                    withContext(Dispatchers.Main) {
                        _showSpinner.value = false
                    }
                }
            }
        }
    }
    /************************************************  S3 *********************************/
    var onS3CompleteListener: ((AWSS3ResponseData) -> Unit) = { _ ->}
    private val _cmd = MutableLiveData<S3Command>()
    val cmd: LiveData<S3Command> get() = _cmd
    /**
     * The default ignores the command. Assign a handler to observe the S3 request that is built.
     */
    var setCmdValue: ((S3Command) -> Unit) = { _ ->
    }
    private val server: SQLServer? = SQLServer.getInstance()

    private fun readS3List(type: DocumentType? ) {
        // Runs on a background thread, so errors are posted rather than set.
        MyApplication.documentsBucket?.let {
            // An empty bucket name is reported the same way as a missing one, as "no_data".
            if (it.isNotEmpty()) {
                type?.let { notNullType ->
                    val cmd = S3Command()
                    cmd.cmd = 3
                    cmd.bucketName = MyApplication.documentsBucket
                    // With no caregiver the prefix starts as just "/". For code 42 and W2 it
                    // becomes "42/", then W2's id and a trailing slash, so the listing covers only
                    // that type's folder.
                    cmd.objectPrefix =
                        "${caregiver?.caregiverCode?.toString() ?: ""}/" // add a slash for the folder.
                    // Let's branch on the selected document type
                    when (notNullType) {
                        DocumentType.TEN99 -> cmd.objectPrefix =
                            "${cmd.objectPrefix}${DocumentType.TEN99.id}/"

                        DocumentType.BADGES -> cmd.objectPrefix =
                            "${cmd.objectPrefix}${DocumentType.BADGES.id}/"

                        DocumentType.DIRECT_DEPOSITS -> cmd.objectPrefix =
                            "${cmd.objectPrefix}${DocumentType.DIRECT_DEPOSITS.id}/"

                        DocumentType.GENERAL -> cmd.objectPrefix =
                            "${cmd.objectPrefix}${DocumentType.GENERAL.id}/"

                        DocumentType.INSTARECEIPTS -> cmd.objectPrefix =
                            "${cmd.objectPrefix}${DocumentType.INSTARECEIPTS.id}/"

                        DocumentType.PAYSTUBS -> cmd.objectPrefix =
                            "${cmd.objectPrefix}${DocumentType.PAYSTUBS.id}/"

                        DocumentType.TIMESHEETS -> cmd.objectPrefix =
                            "${cmd.objectPrefix}${DocumentType.TIMESHEETS.id}/"

                        DocumentType.W2 -> cmd.objectPrefix =
                            "${cmd.objectPrefix}${DocumentType.W2.id}/"

                        DocumentType.W4 -> cmd.objectPrefix =
                            "${cmd.objectPrefix}${DocumentType.W4.id}/"

                        else -> {}
                    }
                    Log.d(TAG, "bucket= ${cmd.bucketName} and object ${cmd.objectPrefix}")
                    // This runs on the IO dispatcher, so the assigned callback runs off the main
                    // thread.
                    setCmdValue(cmd)
                    // The listener is captured now, not looked up when the task completes.
                    val completeListener = onS3CompleteListener
                    S3ActionsTask().apply {
                        setS3ActionComplete { response ->
                            completeListener(response)
                        }
                    }.execute(cmd)
                }
            } else {
                // pop an error
                val errorString = "no_data"
                _errorLiveData.postValue(errorString)
            }
        }?: run {
            // pop an error
            val errorString = "no_data"
            _errorLiveData.postValue(errorString)
        }
    }

    // Handle item selection
    fun handleDocumentSelected(data: DocumentData) {
        // Perform any asynchronous operations using coroutines
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Show the spinner
                withContext(Dispatchers.Main) {
                    _showSpinner.value = true
                }
                // call the selected document handler
                handleItemSelected(data)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // Handle error on the main thread
                    Log.e(TAG, "Error: ${e.message}")
                    _errorLiveData.value = "An error occurred: ${e.message}"
                }
            } finally {
                // Hide the spinner
                withContext(Dispatchers.Main) {
                    _showSpinner.value = false
                }
            }
        }
    }

}
