/*
 * Shows the saved addresses from item_address2 and lets the user pick one, edit one or delete one.
 * The pick is kept as an address id in the static Order.address. Each bind compares the row's id
 * with that value, colouring the chosen row with colorAccent and the others white. Edit hands the
 * model to AddressActivity through its static addressModel field. Delete asks for confirmation in
 * a CFAlertDialog, then posts the id through deleteAddress, and on success the row is dropped with
 * removeAt.
 */
package com.dordelin.almas.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.dordelin.almas.R;
import com.dordelin.almas.activities.AddressActivity;
import com.dordelin.almas.app.G;
import com.dordelin.almas.app.Order;
import com.dordelin.almas.models.AddressModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectAddressAdapter extends RecyclerView.Adapter<SelectAddressAdapter.MyViewHolder> {

    private Context mContext;
    private List<AddressModel> addressModels;

    /**
     * Caches the card root, the two text views and the edit and delete buttons of one row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        CardView vRoot;
        TextView txtTitle, txtAddress;
        Button btnEdit, btnDelete;

        MyViewHolder(View view) {
            super(view);
            vRoot = view.findViewById(R.id.vRoot);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtAddress = view.findViewById(R.id.txtAddress);
            btnEdit = view.findViewById(R.id.btnEdit);
            btnDelete = view.findViewById(R.id.btnDelete);
        }
    }

    public SelectAddressAdapter(Context mContext, List<AddressModel> addressModels) {
        this.mContext = mContext;
        this.addressModels = addressModels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_address2, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final AddressModel addressModel = addressModels.get(position);

        holder.txtTitle.setText(addressModel.getTitle());
        holder.txtAddress.setText(addressModel.getAddress());

        // Both colours are set, not only the accent, because a recycled holder may have last shown
        // the chosen row. For example, if Order.address is 7, only the row with id 7 gets
        // colorAccent.
        if (addressModel.getId() == Order.address) {
            holder.vRoot.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        } else {
            holder.vRoot.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        }

        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model travels through a static field rather than an extra, so it must be
                // assigned before startActivity for the new screen to find it. The extra "Type" is
                // set to 2.
                Intent intent = new Intent(G.context, AddressActivity.class);
                intent.putExtra("Type", 2);
                AddressActivity.addressModel = addressModel;
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on mContext, which must be able to show a dialog. The first
                // button deletes; the second only dismisses.
                new CFAlertDialog.Builder(mContext)
                        .setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
                        .setTitle("آیا برای حذف آدرس مطمئنید؟")
                        .setTextGravity(Gravity.RIGHT)
                        .setMessage("\n")
                        .addButton("بله", -1, -1, CFAlertDialog.CFAlertActionStyle.DEFAULT, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // deleteAddress returns at once, so the dialog closes before the
                                // server replies; the row disappears only after an "Ok" reply.
                                deleteAddress(addressModel.getId());
                                dialog.dismiss();
                            }
                        })
                        .addButton("خیر", -1, -1, CFAlertDialog.CFAlertActionStyle.DEFAULT, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        holder.vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notifyDataSetChanged rebinds every row, so the previously chosen row loses its
                // accent and this row gains it; notifying only this position would leave the old
                // row coloured.
                Order.address = addressModel.getId();
                notifyDataSetChanged();
            }
        });


    }

    /**
     * Posts the address id to the delete endpoint. On "Result" equal to "Ok" the row that holds
     * this id when the reply comes is removed, since an earlier delete may have moved it;
     * otherwise the server's "ErrorMsg" is shown. A reply that is not JSON or lacks these keys is
     * only logged.
     */
    private void deleteAddress(final int id) {
        // A POST whose body comes from getParams and whose headers come from getHeaders below; the
        // two listeners handle a reply or a failure.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.service-host.example/api/address/delete/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Api Result", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getString("Result").equals("Ok")) {
                        for (int i = 0; i < addressModels.size(); i++)
                            if (addressModels.get(i).getId() == id)
                                removeAt(i);
                    } else {
                        G.vToast(jObj.getString("ErrorMsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures, timeouts and error status codes all land here. One generic
                // string resource is shown, and the list is left unchanged.
                G.vToast(G.context.getString(R.string.request_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The id is sent as the form field "Id" in decimal text; for example, id 42 is
                // sent as "42".
                params.put("Id", String.valueOf(id));
                G.vLog(params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley's default headers from super.getHeaders are handed to G.createHeader, and
                // its result is what gets sent.
                return G.createHeader(super.getHeaders());
            }

        };

        // The timeout is 20000 ms with zero retries, so the POST is sent once and reported as an
        // error if no reply arrives within 20 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley runs the request off the main thread and by default delivers both listeners on
        // the main thread, which lets removeAt touch the adapter directly.
        G.getInstance().addToRequestQueue(stringRequest, "Initialize Application");

    }

    @Override
    public int getItemCount() {
        return addressModels.size();
    }

    /**
     * notifyItemRemoved animates the removal, and notifyItemRangeChanged rebinds the rows from
     * position onward so they pick up their new positions. For example, removing index 2 from five
     * rows leaves four and rebinds from index 2.
     */
    public void removeAt(int position) {
        addressModels.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, addressModels.size());
    }

}
