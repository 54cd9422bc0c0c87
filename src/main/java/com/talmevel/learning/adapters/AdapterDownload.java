/*
 * Lists downloaded files (ModelDownload) with the name before its first dot, the last-modified
 * date and the extension. A tap opens the file through InterfaceApp.downloadItemClickOpen. The
 * menu icon or a long press shows a dialog with open, share, delete and rename. Delete removes the
 * file from storage and its entry from the list. Rename moves the file inside the app's download
 * folder and then updates the model and the visible title. The list is the caller's own reference,
 * so removals and renames made here also change the caller's data.
 */
package com.talmevel.learning.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.talmevel.learning.R;
import com.talmevel.learning.app.HelperCode;
import com.talmevel.learning.app.InterfaceApp;
import com.talmevel.learning.model.ModelDownload;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class AdapterDownload extends RecyclerView.Adapter<AdapterDownload.MyViewHolder> {

    Activity activity;
    ArrayList<ModelDownload> modelDownloads;
    /**
     * Receives the open requests, with the row position and file extension, from both a row tap
     * and the menu's open item.
     */
    InterfaceApp interfaceApp;

    public AdapterDownload(Activity activity, ArrayList<ModelDownload> modelDownloads, InterfaceApp interfaceApp) {
        this.activity = activity;
        this.interfaceApp = interfaceApp;
        this.modelDownloads = modelDownloads;
    }

    @Override
    public AdapterDownload.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_download, viewGroup, false);
        return new AdapterDownload.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        File downloadedFiles = modelDownloads.get(position).getFile();
        String fileName = modelDownloads.get(position).getTitle();
        // The extension is read from the file's URI string, e.g. a file named notes.pdf gives
        // "pdf".
        final String fileExtension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(downloadedFiles).toString());

        //Title
        holder.itemTitle.setText(fileName.split("\\.")[0]);
        //Date
        CharSequence dateText = DateFormat.format("dd MMMM yyyy - h:mma", new Date(downloadedFiles.lastModified()));
        // The pattern gives the two-digit day, full month name, year, then 12-hour time with an
        // AM/PM marker, all taken from the file's last-modified time.
        holder.itemDate.setText(dateText.toString());
        //Ext
        holder.itemExt.setText("" + fileExtension);

        //Click Listener
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the position and extension are passed; the callback decides how to open the
                // file.
                interfaceApp.downloadItemClickOpen(position, fileExtension);
            }
        });

        //Menu
        holder.itemMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu icon and a long press both open the same options dialog.
                showPopupMenu(holder, position, fileExtension);
            }
        });

        //Long press opens the menu
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopupMenu(holder, position, fileExtension);
                // Returning true consumes the long press, so the release does not also open the
                // file.
                return true;
            }
        });
    }

    /**
     * Builds a new dialog from the download menu layout each time it is called. Every option
     * dismisses this dialog before acting, so only the chosen follow-up (chooser, confirmation or
     * rename dialog) stays on screen.
     */
    private void showPopupMenu(final MyViewHolder holder, final int position, final String fileExtension) {
        View menuView = LayoutInflater.from(activity).inflate(R.layout.dialog_menu_popup_download, null);
        final AlertDialog downloadOptionMenu = new AlertDialog.Builder(activity).create();
        downloadOptionMenu.setView(menuView);
        TextView mnuOpen = menuView.findViewById(R.id.itemOpen);
        TextView mnuShare = menuView.findViewById(R.id.itemShare);
        TextView mnuDelete = menuView.findViewById(R.id.itemDelete);
        TextView mnuRename = menuView.findViewById(R.id.itemRename);

        mnuOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadOptionMenu.dismiss();
                interfaceApp.downloadItemClickOpen(position, fileExtension);
            }
        });

        mnuShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadOptionMenu.dismiss();
                String packageName = activity.getPackageName();
                File downloadedFiles = modelDownloads.get(position).getFile();
                Uri uri = Uri.fromFile(downloadedFiles);
                String type;
                // The MIME type is looked up from the extension of the file's URI.
                String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                type = mime.getMimeTypeFromExtension(extension);

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType(type);
                shareIntent.setType(type == null ? "*/*" : type);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // Adds promotional text with the app name and a store link built from this app's
                // package name.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Install " + activity.getResources().getString(R.string.app_name)
                        + " App to get instant updates on NEET, KEAM, Kerala Paramedical courses and much more.\n"
                        + "https://play.google.com/store/apps/details?id=" + packageName);
                // A chooser is shown so the user picks the receiving app each time.
                activity.startActivity(Intent.createChooser(shareIntent, "Share file via..."));
            }
        });

        mnuDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadOptionMenu.dismiss();
                // A second confirmation dialog is shown, because the file is deleted from storage
                // and cannot be restored.
                new android.app.AlertDialog.Builder(activity)
                        .setTitle("Delete file")
                        .setMessage("You're about to delete this saved item, you cannot get it back. Do you want to delete it?")
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The file is deleted first, then removeItem drops the entry at
                                // the position captured when the row was bound.
                                modelDownloads.get(position).getFile().delete();
                                removeItem(position);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        mnuRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadOptionMenu.dismiss();
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                LayoutInflater factory = activity.getLayoutInflater();

                final View renameDialogView = factory.inflate(R.layout.dialog_download_rename, null);
                builder.setView(renameDialogView);
                final android.app.AlertDialog renameDialog = builder.create();
                // The rename dialog cannot be dismissed by back or outside taps; only Save or
                // Cancel close it.
                renameDialog.setCancelable(false);
                Window window = renameDialog.getWindow();
                // The transparent window background lets the inflated layout's own background show
                // without the default dialog frame.
                window.setBackgroundDrawableResource(android.R.color.transparent);
                renameDialog.create();
                renameDialog.show();

                final TextInputEditText etFileName = renameDialogView.findViewById(R.id.dialogDownloadRenameEt);
                // The field is prefilled with the name before its first dot, e.g. "notes.v2.pdf"
                // becomes "notes".
                etFileName.setText(modelDownloads.get(position).getTitle().split("\\.")[0]);
                MaterialButton btnSave = renameDialogView.findViewById(R.id.dialogDownloadRenameSave);
                MaterialButton btnClose = renameDialogView.findViewById(R.id.dialogDownloadRenameCancel);

                //Click Action of Cancel Button
                btnClose.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        renameDialog.dismiss();
                    }
                });

                //Click Action of Update/Save Button
                btnSave.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The user types a name without an extension; the current file's extension
                        // is added back below.
                        final String newName = etFileName.getText().toString();
                        // An empty name, or a rename that fails or would replace another file,
                        // shows a toast and leaves the dialog open.
                        if (newName.isEmpty()) {
                            Toast.makeText(activity, "Enter valid file name", Toast.LENGTH_SHORT).show();
                        } else {
                            // The extension is read again from the model's current file, so an
                            // earlier rename is taken into account.
                            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(modelDownloads.get(position).getFile()).toString());
                            // Renames only happen inside the app download folder from HelperCode;
                            // if that folder does not exist the dialog just closes with nothing
                            // changed.
                            File downloadFolder = new File(HelperCode.getAppFolderForDownloader(activity));
                            if (downloadFolder.exists()) {
                                //File (or directory) with old name
                                File oldFile = new File(downloadFolder, modelDownloads.get(position).getTitle());
                                //File (or directory) with new name
                                File newFile = new File(downloadFolder, newName + "." + fileExtension);
                                // Renaming "notes.pdf" to "summary" targets "summary.pdf". It
                                // fails if the old file is gone, if a different file by that name
                                // already exists, or if renameTo returns false. Keeping the same
                                // name is allowed because newFile then equals oldFile.
                                if (!oldFile.exists() || (!newFile.equals(oldFile) && newFile.exists())
                                        || !oldFile.renameTo(newFile)) {
                                    Toast.makeText(activity, "Enter valid file name", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The model is only updated after the rename on disk succeeds, so
                                // the list entry and the file stay in step.
                                modelDownloads.get(position).setFile(newFile);
                                modelDownloads.get(position).setTitle(newName + "." + fileExtension);
                                // The row shows the name without its extension, matching what
                                // onBindViewHolder displays.
                                holder.itemTitle.setText(newName);
                            }
                            renameDialog.dismiss();
                        }
                    }
                });
            }
        });
        downloadOptionMenu.create();
        downloadOptionMenu.show();
    }

    /**
     * Returns null when the URL has no extension or the extension has no known MIME type.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return modelDownloads.size();
    }

    /**
     * Removes the entry from the shared list, then notifies. notifyDataSetChanged rebinds every
     * row, so the click listeners, which capture positions at bind time, get the shifted
     * positions.
     */
    public void removeItem(int position) {
        modelDownloads.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }

    /**
     * An inner class, so each holder keeps a reference to the adapter that created it.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView itemTitle;
        TextView itemDate;
        ImageView itemMenu;
        TextView itemExt;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemExt = itemView.findViewById(R.id.itemExt);
            itemDate = itemView.findViewById(R.id.itemDate);
            itemTitle = itemView.findViewById(R.id.itemTitle);
            itemMenu = itemView.findViewById(R.id.itemMenu);
        }
    }
}
