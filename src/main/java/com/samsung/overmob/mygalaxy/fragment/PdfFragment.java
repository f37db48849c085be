/*
 * Shows a downloaded PDF as a vertical list of page images rendered with the platform PdfRenderer.
 * onViewCreated opens the file named by the PDF_PATH argument and attaches the page adapter. Each
 * bound row renders its page on demand at screen width. close releases renderer and descriptor,
 * both on the error path and when the view is destroyed. If opening fails, the fragment removes
 * itself through MainActivityV3 before any adapter is set.
 */
package com.samsung.overmob.mygalaxy.fragment;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.utils.L;

import java.io.File;

/**
 * Visualizzatore interno del manuale scaricato (API 21+, aperto solo da API 23): mostra le pagine
 * del PDF in PDF_PATH una sotto l'altra. Un file che non si riesce a leggere chiude la schermata
 * con il messaggio service_manuale_error.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PdfFragment extends AbsFragmentV3 {

    public static final String PDF_PATH = "PDF_PATH";

    View view;
    /**
     * Both are null whenever no file is open, which the rendering paths check.
     */
    ParcelFileDescriptor descriptor;
    PdfRenderer renderer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_pdf, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Missing arguments give a null path; any exception while opening, this case included,
        // goes to the catch below.
        String path = getArguments() != null ? getArguments().getString(PDF_PATH) : null;
        try {
            descriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (Exception e) {
            L.e("PdfFragment: manuale non leggibile " + path + " " + e);
            // Releases whatever was opened before the failure, such as the descriptor when the
            // renderer constructor throws, then leaves the screen; returning skips the adapter
            // setup.
            close();
            Toast.makeText(getContext(), getString(R.string.service_manuale_error), Toast.LENGTH_SHORT).show();
            ((MainActivityV3) getActivity()).removeLastFregment();
            return;
        }

        RecyclerView rv = (RecyclerView) view.findViewById(R.id.pdf_pages);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(new PageAdapter());
    }

    /**
     * Disegna la pagina su una bitmap larga quanto lo schermo, su fondo bianco (le pagine PDF sono
     * trasparenti).
     */
    Bitmap renderPage(int index) {
        PdfRenderer.Page page = renderer.openPage(index);
        int width = getResources().getDisplayMetrics().widthPixels;
        // Keeps the page's aspect ratio at screen width: a 595x842 page on a 1080-pixel screen
        // gives 1080*842/595 = 1528 pixels. The max(1, ...) guards keep a zero-sized page from
        // dividing by zero or asking for an empty bitmap.
        int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // PdfRenderer allows one open page at a time, so the page is closed before returning;
        // otherwise the next bind's openPage would fail.
        page.close();
        return bitmap;
    }

    public int getPageCount() {
        // 0 once the renderer is closed or was never opened, so the adapter then has no rows.
        return renderer != null ? renderer.getPageCount() : 0;
    }

    void close() {
        try {
            if (renderer != null)
                renderer.close();
            if (descriptor != null)
                descriptor.close();
        } catch (Exception e) {
            L.e("PdfFragment close: " + e);
        }
        // Nulling both fields makes repeated calls harmless, as when the error path has already
        // closed and onDestroyView calls again.
        renderer = null;
        descriptor = null;
    }

    class PageAdapter extends RecyclerView.Adapter<PageAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pdf_page, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            ImageView iv = (ImageView) holder.itemView;
            // Guards against a bind arriving after close, when the renderer is gone.
            if (renderer != null)
                iv.setImageBitmap(renderPage(position));
            // Reads, for example, page 3 of 10: position is zero-based, so one is added.
            iv.setContentDescription(getString(R.string.catalogue_pdf_pagina, position + 1, getPageCount()));
        }

        @Override
        public int getItemCount() {
            return getPageCount();
        }

        class Holder extends RecyclerView.ViewHolder {
            Holder(View itemView) {
                super(itemView);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the file when the view goes, before the base class tears the view down.
        close();
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ((MainActivityV3) getActivity()).removeLastFregment();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        ((MainActivityV3) getActivity()).changeTitle(getString(R.string.catalogue_prod_documenti));
        super.onResume();
    }

    @Override
    protected void setToolbar(View view) {
        // Recolours the action bar only after the base class has installed the toolbar.
        super.setToolbar(view);
        ((MainActivityV3) getActivity()).setActionBarColor(R.color.section_action_bar, R.color.section_status_bar);
    }

    @Override
    public String getFragmentName() {
        return "Manuale PDF";
    }
}
