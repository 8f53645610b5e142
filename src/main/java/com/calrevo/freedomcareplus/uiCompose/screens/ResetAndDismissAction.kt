package com.calrevo.freedomcareplus.uiCompose.screens

import androidx.compose.runtime.MutableState
import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel

/**
 * Acción compuesta de reset. Limpia todos los campos confirmados, restaura
 * la dirección original y cierra el modal.
 *
 * @property viewModel Fuente de estado de la pantalla Home.
 * @property maxAddressCharLimit Límite máximo de caracteres para la dirección.
 * @property onDismiss Callback para cerrar el modal.
 * @property confirmedPhone Estado del teléfono fijo confirmado.
 * @property confirmedMobilePhone Estado del teléfono móvil confirmado.
 * @property confirmedEmail Estado del email confirmado.
 * @property originalAddress Estado con la dirección original.
 * @property newAddress Estado del campo de la nueva dirección.
 */
private class ResetAndDismissAction(
    private val viewModel: HomeViewModel,
    private val maxAddressCharLimit: Int,
    private val onDismiss: () -> Unit,
    private val confirmedPhone: MutableState<String>,
    private val confirmedMobilePhone: MutableState<String>,
    private val confirmedEmail: MutableState<String>,
    private val originalAddress: MutableState<String>,
    private val newAddress: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // The confirmations are cleared so that reopening the modal starts with blank confirmation
        // fields.
        confirmedPhone.value = ""
        confirmedMobilePhone.value = ""
        confirmedEmail.value = ""
        // The view model receives the untruncated original address.
        viewModel.resetAddressData(originalAddress.value)
        // The local field gets the same cap as typed input. With a limit of 100, a 120-character
        // original keeps its first 100 characters.
        newAddress.value = originalAddress.value.take(maxAddressCharLimit)
        // Runs last, after every field has been reset.
        onDismiss()
    }
}
