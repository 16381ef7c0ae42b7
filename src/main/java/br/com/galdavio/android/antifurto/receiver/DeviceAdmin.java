package br.com.galdavio.android.antifurto.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * Administrador do dispositivo do aplicativo; ConfiguracaoActivity o remove antes de desinstalar.
 */
public class DeviceAdmin extends DeviceAdminReceiver {
}
