/*
 * Shows one registered device's details, its list of assistance services and four action buttons,
 * and runs the actions those buttons start. The caller must hand over the device with setDevice
 * (and optionally setPin and setSelected) before the view is created, because onViewCreated calls
 * initUI, which does nothing while no device is set. initUI fills the header through
 * initDeviceInfo, builds one row per assistance through initAssistenzaItem, and routes button taps
 * through MyOnClick to the manual download, the tips list, the diagnostics screen or the image
 * dialog. The manual flow goes popupManualeRemote, then a connection and storage-permission check,
 * then downoladManuale, which either opens an already saved PDF or queues a DownloadManager
 * request. permissionWriteExternalStorageGranted is the public entry that starts that download
 * directly.
 */
package com.samsung.overmob.mygalaxy.fragment.user;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.conf.Conf;
import com.samsung.overmob.mygalaxy.data.catalog.Article;
import com.samsung.overmob.mygalaxy.data.catalog.CatalogModel;
import com.samsung.overmob.mygalaxy.data.crm.CrmAssistance;
import com.samsung.overmob.mygalaxy.data.crm.CrmDeviceV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmUserDataV3;
import com.samsung.overmob.mygalaxy.fragment.ListFragment;
import com.samsung.overmob.mygalaxy.fragment.WebViewFragment;
import com.samsung.overmob.mygalaxy.fragment.assistenza.DiagnosticaFragment;
import com.samsung.overmob.mygalaxy.manager.ActionManagerInternal;
import com.samsung.overmob.mygalaxy.manager.GaTrackingManager;
import com.samsung.overmob.mygalaxy.manager.PermissionManager;
import com.samsung.overmob.mygalaxy.manager.PopupManager;
import com.samsung.overmob.mygalaxy.network.FeedHelper;
import com.samsung.overmob.mygalaxy.network.HttpManager;
import com.samsung.overmob.mygalaxy.network.LoadAsyncImage;
import com.samsung.overmob.mygalaxy.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

public class ProductPageFragment extends Fragment {

    /**
     * Inflated root kept from onCreateView so the init methods and listeners can look up child
     * views later.
     */
    View view;
    /**
     * Set through setDevice before the view exists; when it is still null, initUI fills nothing
     * and attaches no listeners.
     */
    CrmDeviceV3 deviceV3;
    CrmUserDataV3 userDataV3;

    /**
     * Dialog most recently built by showPaDialog. Its button listeners read this field rather than
     * a local, so a later call to showPaDialog changes the dialog they act on.
     */
    Dialog paDialog;

    /**
     * Appended to the body of the call-center dialog; stays empty unless setPin is called.
     */
    String pin = "";

    /**
     * One-shot flag read in initDeviceInfo, which clears it after setting the transition name, so
     * only the first build after setSelected(true) gets that name.
     */
    boolean selected = false;

    /**
     * Titles are lowercased before being compared with these constants, so the constants must stay
     * lowercase to match. They also serve as switch case labels, which needs them to be constant
     * strings.
     */
    private final String SERVICE_CALL = "callcenter dedicato (pin)";
    private final String SERVICE_REMOTE = "controllo remoto";
    private final String SERVICE_BOOKING = "service booking";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_product_page, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUI();
    }

    /**
     * Only fills the layout when a device is set. Every button gets the same MyOnClick instance,
     * which tells the buttons apart by view id.
     */
    public void initUI() {
        if (deviceV3 != null) {
            initDeviceInfo();
            initAssistenza();

            MyOnClick myOnClick = new MyOnClick();
            view.findViewById(R.id.product_manuale).setOnClickListener(myOnClick);
            view.findViewById(R.id.product_suggerimenti).setOnClickListener(myOnClick);
            view.findViewById(R.id.product_scan).setOnClickListener(myOnClick);
            view.findViewById(R.id.product_pa).setOnClickListener(myOnClick);

            // Keeps the scan button only when the device code, lowercased, contains the lowercased
            // Build.DEVICE of the running hardware. For example a code "ABC-X1" with Build.DEVICE
            // "x1" keeps it, while "x2" hides it.
            if(!deviceV3.getDeviceCod().toLowerCase().contains(Build.DEVICE.toLowerCase())){
                view.findViewById(R.id.product_scan).setVisibility(View.GONE);
            }

            // The button is hidden both for an empty URL and for the literal text "null".
            if(deviceV3.getPaUrl().equals("null") || deviceV3.getPaUrl().equals("")){
                view.findViewById(R.id.product_pa).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the section header and its container only when the device has at least one assistance
     * entry; with an empty list both are hidden and no rows are built.
     */
    public void initAssistenza() {
        final ArrayList<CrmAssistance> crmAssistances = deviceV3.getAssistances();

        if (crmAssistances.size() > 0) {
            view.findViewById(R.id.product_ass_disp).setVisibility(View.VISIBLE);
            view.findViewById(R.id.product_ass_disp_ll).setVisibility(View.VISIBLE);
            initAssistenzaItem(crmAssistances);
        } else {
            view.findViewById(R.id.product_ass_disp).setVisibility(View.GONE);
            view.findViewById(R.id.product_ass_disp_ll).setVisibility(View.GONE);
        }

    }

    /**
     * Empties the container first so that running initUI again does not stack duplicate rows.
     */
    public void initAssistenzaItem(ArrayList<CrmAssistance> assistances) {
        ((ViewGroup) view.findViewById(R.id.product_ass_disp_ll)).removeAllViews();
        for (final CrmAssistance assistance : assistances) {
            // Rows are inflated with the container as parent for layout parameters but not
            // attached, then added explicitly below.
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup v = (ViewGroup) inflater.inflate(R.layout.item_crm_assistance, (ViewGroup) view.findViewById(R.id.product_ass_disp_ll), false);

            if(assistance.getTitle().toLowerCase().equals(SERVICE_BOOKING)){
            }

            ((TextView) v.findViewById(R.id.item_ass_title)).setText(assistance.getTitle());
            ((ViewGroup) view.findViewById(R.id.product_ass_disp_ll)).addView(v);
            // Each row's listener chooses its dialog from the lowercased title. For example
            // "Service Booking" becomes "service booking" and matches SERVICE_BOOKING, while any
            // other title falls to the plain dialog.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (assistance.getTitle().toLowerCase()){
                        case SERVICE_CALL:
                            // The dialog shows the body plus the current pin. Its positive button
                            // places the call through ActionManagerInternal and records a tracking
                            // event carrying the same number.
                            PopupManager.genericAlertDialog(getContext(), assistance.getTitle(), assistance.getBody() + "\nIl tuo pin è " + pin, "CHIAMA", null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String callNum = "800000000";
                                    ActionManagerInternal.call(getActivity(), callNum);
                                    GaTrackingManager.trackEvent("Evento Service", "CALL", callNum, null);
                                }
                            }, null);
                            break;
                        case SERVICE_BOOKING:
                            PopupManager.genericAlertDialog(getContext(), assistance.getTitle(), assistance.getBody(), "PRENOTA SERVIZIO", null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Bundle b = new Bundle();
                                    // The stage configuration switches the web view to the
                                    // device's dev URL; otherwise the regular URL is used. The
                                    // activity then swaps its main content to the web view
                                    // fragment.
                                    if(Conf.isPeopleStage()){
                                        b.putString("webview_fragment_url", deviceV3.getUrlDev());
                                    }else{
                                        b.putString("webview_fragment_url", deviceV3.getUrl());
                                    }
                                    ((MainActivityV3) getActivity()).updateMainContent(WebViewFragment.class.getSimpleName(), b);
                                }
                            }, null);
                            break;
                        case SERVICE_REMOTE:
                            PopupManager.genericAlertDialog(getContext(), assistance.getTitle(), assistance.getBody(), "SCARICA", null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The package name is handed to ActionManagerInternal.openApp
                                    // with the "playstore" target.
                                    String packageName = "com.rsupport.rs.activity.rsupport.aas2";
                                    ActionManagerInternal.openApp(getActivity(), "playstore", packageName, false);
                                }
                            }, null);
                            break;
                        default:
                            // Titles without a dedicated action get a dialog showing only the
                            // title and body.
                            PopupManager.genericAlertDialog(getContext(), assistance.getTitle(), assistance.getBody());
                            break;
                    }
                }
            });
        }
    }

    /**
     * Device fields are wrapped in bold tags and rendered through Html.fromHtml.
     */
    public void initDeviceInfo() {

        ((TextView) view.findViewById(R.id.product_model)).setText(Html.fromHtml(deviceV3.getDeviceName()));
        ((TextView) view.findViewById(R.id.product_code)).setText(Html.fromHtml("MODELLO: <b>" + deviceV3.getDeviceCod() + "</b>"));
        ((TextView) view.findViewById(R.id.product_imei)).setText(Html.fromHtml("IMEI: <b>" + deviceV3.getImei() + "</b>"));
        ((TextView) view.findViewById(R.id.product_reg_date)).setText(Html.fromHtml("DATA REGISTRAZIONE: <b>" + deviceV3.getRegisterDate() + "</b>"));
        // setTransitionName exists only from Lollipop (API 21), so older versions skip it along
        // with the flag reset.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && selected){
            view.findViewById(R.id.product_image).setTransitionName("userProd");
            selected = false;
        }
        // The image is fetched asynchronously into the view, so the header text appears before the
        // picture.
        LoadAsyncImage.loadImage(deviceV3.getDeviceUrlImage(), (ImageView) view.findViewById(R.id.product_image));
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDevice(CrmDeviceV3 deviceV3) {
        this.deviceV3 = deviceV3;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    /**
     * Builds an untitled confirmation dialog. Its button dismisses the dialog, then needs a
     * connection and the storage-write permission before downloading. Without the permission it
     * only opens the permission request; without a connection it shows the connection error.
     */
    public void popupManualeRemote() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.service_dialog_card);
        dialog.show();

        Button btn = (Button) dialog.findViewById(R.id.service_dialog_card_btn);
        TextView title = (TextView) dialog.findViewById(R.id.service_dialog_card_title);
        TextView txt = (TextView) dialog.findViewById(R.id.service_dialog_card_text);
        btn.setText("SCARICA");
        txt.setText("Scaricare il manuale?");
        title.setText("Manuale");
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (HttpManager.isConnected(getContext())) {
                    if (PermissionManager.checkPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        permissionWriteExternalStorageGranted();
                    } else {
                        PermissionManager.showDialogWithoutHelper(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionManager.RES_WRITE_EXTERNAL_STORAGE);
                    }
                } else
                    PopupManager.connectionError(getContext());
            }
        });
    }

    public void permissionWriteExternalStorageGranted(){
        downoladManuale();
    }

    /**
     * Fetches the catalog and looks up the article whose model code equals the device code. An
     * unknown article, a missing document URL or a sync error each end in the same error toast.
     */
    private void downoladManuale() {
        FeedHelper.getInstance(getContext()).retrieveCatalog(new FeedHelper.CatalogFeedListener() {
            @Override
            public void onStartSync() {
                L.d("onStartSync");
            }

            @Override
            public void onDataReady(CatalogModel model) {
                L.d("onDataReady");
                // The catalog callback can arrive after the fragment has left its activity; the
                // check avoids using getContext or getString then.
                if (ProductPageFragment.this.isAdded() && !ProductPageFragment.this.isRemoving()) {
                    Article a = model.getArticleByModelCode(deviceV3.getDeviceCod());
                    if (a != null) {
                        String folder = "/Download/";
                        // The local path is the external storage root plus "/Download/" plus
                        // getManualName(a.name). For example an article named "X" gives
                        // .../Download/manuale_X.pdf, the same file the download request below
                        // targets in the public downloads directory, so an earlier download is
                        // reopened instead of fetched again.
                        String baseDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + folder;
                        String fileName = getManualName(a.name);
                        File dirDown = new File(baseDir);
                        if(!dirDown.exists())
                            dirDown.mkdir();
                        File manuale = new File(baseDir + fileName);
                        if (manuale.exists()) {
                            openPdf(Uri.fromFile(manuale));
                        } else {
                            DownloadManager dm = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                            try {
                                // Uses only the article's first document. An article with an empty
                                // document list throws IndexOutOfBoundsException here, which the
                                // catch turns into the error toast.
                                Uri Download_Uri = Uri.parse(a.getDocuments().get(0).url);
                                DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                                // The download may run over Wi-Fi or mobile data, including while
                                // roaming.
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                                request.setAllowedOverRoaming(true);
                                request.setTitle("Manuale per " + a.name);
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

                                // enqueue returns the download id. That id and the target file
                                // path are saved under fixed preference keys, and commit writes
                                // them synchronously.
                                Long downloadReference = dm.enqueue(request);
                                SharedPreferences sharedPrefs = App.getSharedPrefs();
                                SharedPreferences.Editor editPrefs = sharedPrefs.edit();
                                editPrefs.putLong("MANUALE_DOWNLOAD_REFERENCES", downloadReference);
                                editPrefs.putString("MANUALE_DOWNLOAD_FILE_URI", manuale.toString());

                                editPrefs.commit();
                            } catch (IndexOutOfBoundsException ioobe) {
                                Toast.makeText(getContext(), getString(R.string.download_catalogue_error), Toast.LENGTH_SHORT).show();
                                L.e(ioobe.getMessage());
                            }

                        }
                    } else {
                        Toast.makeText(getContext(), getString(R.string.download_catalogue_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onErrorSync(Exception e) {
                L.d("onErrorSync");
                if (ProductPageFragment.this.isAdded() && !ProductPageFragment.this.isRemoving()) {
                    Toast.makeText(getContext(), getString(R.string.download_catalogue_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds "manuale_<name>.pdf". The name is inserted unchanged, so "X" gives manuale_X.pdf.
     */
    public String getManualName(String name) {
        return "manuale_" + name + ".pdf";
    }

    /**
     * FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack. When no app handles PDFs,
     * startActivity throws and the manual error toast is shown instead.
     */
    public void openPdf(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), getResources().getString(R.string.service_manuale_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so it closes only through the OK
     * button or a successful save. The image loads asynchronously as the last step, and the
     * download button reads whatever bitmap the image view holds at tap time.
     */
    public void showPaDialog(Context context, String imgUrl){
        paDialog = new Dialog(context);
        paDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        paDialog.setContentView(R.layout.crm_pa_dialog);
        paDialog.setCancelable(false);
        paDialog.show();

        Button downloadButton = (Button)paDialog.findViewById(R.id.people_pa_download);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the write permission, the tap only requests it and returns; the user has
                // to tap again after granting.
                if(!PermissionManager.checkPermission(v.getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    PermissionManager.showDialogWithoutHelper(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionManager.RES_WRITE_EXTERNAL_STORAGE);
                    return;
                }

                try{
                    ImageView paImage = (ImageView)paDialog.findViewById(R.id.people_pa_img);
                    // If the image has not loaded yet, getDrawable returns null or the drawable is
                    // not a BitmapDrawable. The resulting exception is caught and shown as the
                    // download error toast.
                    Bitmap bitmap = ((BitmapDrawable)paImage.getDrawable()).getBitmap();
                    if(bitmap != null){
                        saveImage(bitmap);
                        paDialog.dismiss();
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                    Toast.makeText(getContext(), getString(R.string.errore_download_pa), Toast.LENGTH_SHORT).show();
                }

            }
        });

        Button confirmButton = (Button)paDialog.findViewById(R.id.people_pa_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paDialog.dismiss();
            }
        });

        LoadAsyncImage.loadImage(imgUrl, (ImageView)paDialog.findViewById(R.id.people_pa_img));
    }


    /**
     * Writes the bitmap to <external storage>/MySamsung/pa_<n>.jpg with n drawn from 0 to 9999,
     * for example 4821 gives pa_4821.jpg. A file already using that name is deleted first. The
     * file is then registered with MediaStore.
     */
    private void saveImage(Bitmap finalBitmap) {

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/MySamsung");
        myDir.mkdirs();
        Random generator = new Random();
        int n = 10000;
        n = generator.nextInt(n);
        String fname = "pa_"+ n +".jpg";
        File file = new File (myDir, fname);
        if (file.exists ()){
            file.delete ();
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90. A write failure reaches the caller, which shows the error toast.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        try{
            // The MediaStore row records the capture time, the JPEG MIME type and the file path. A
            // failed insert is only logged, so the file stays saved.
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
            image.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            image.put(MediaStore.Images.Media.DATA, file.getPath());
            getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        }catch(Exception ex){
            ex.printStackTrace();
        }

        // The confirmation toast is shown even when the MediaStore insert failed.
        Toast.makeText(getActivity(), getActivity().getString(R.string.immagine_salvata), Toast.LENGTH_SHORT).show();
    }

    /**
     * Routes taps on the four product buttons by view id. Suggestions opens ListFragment with list
     * id "2" and the device code. Scan opens the diagnostics fragment with no arguments, and the
     * image button opens the dialog for the device's image URL.
     */
    public class MyOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Bundle b = new Bundle();
            switch (v.getId()) {
                case R.id.product_manuale:
                    popupManualeRemote();
                    break;
                case R.id.product_suggerimenti:
                    b.putString("id_list", "" + 2);
                    b.putString("device_code", deviceV3.getDeviceCod());
                    ((MainActivityV3) getActivity()).updateMainContent(ListFragment.class.getSimpleName(), b);
                    break;
                case R.id.product_scan:
                    ((MainActivityV3) getActivity()).updateMainContent(DiagnosticaFragment.class.getSimpleName(), null);
                    break;
                case R.id.product_pa:
                    showPaDialog(getContext(), deviceV3.getPaUrl());
                    break;
                default:
                    break;
            }
        }
    }
}
