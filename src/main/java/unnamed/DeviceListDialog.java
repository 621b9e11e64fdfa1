/*
 * Base of the board-picking dialogs: it holds the controller that opened it and builds the list
 * adapter that subclasses show.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.List;

/**
 * A board dialog the controller keeps while a connection is being made; it is dismissed once the
 * board is connected.
 */
public class DeviceListDialog extends DialogFragment {
    /**
     * Set by the controller before the dialog is shown; subclasses use it from onCreateDialog on,
     * so it must not be null by then.
     */
    public EBoardController controller;

    /** A list of the devices found, each shown by its name. */
    ArrayAdapter deviceAdapter(List devices) {
        return new ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, devices) {
            @Override
            public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // super.getView fills the row with the item's toString, and the text is then
                // replaced by the device name; rows are TextViews because of simple_list_item_1.
                view.setText(((BluetoothDevice) devices.get(position)).getName());
                return view;
            }
        };
    }
}
