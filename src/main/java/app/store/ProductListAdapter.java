/*
 * Binds Product items into recycler rows showing name, image, rating, wishlist state and a variant
 * picker with cart controls. bindViewHolder fills the fixed fields, builds a PopupMenu of the
 * product's variants and triggers the first one at once. That runs VariantMenuListener, which
 * fills price, discount, details id and cart count for that variant. Row buttons send CartRequest
 * or WishlistRequest with the holder as callback; the callbacks edit productList in place and call
 * notifyDataSetChanged on dataAdapter so rows rebind from the changed data. The productIdText and
 * productDetailsIdText views hold the ids the buttons send.
 */
package app.store;

import app.click.FormUtils;
import app.click.InputHelper;
import core.ApiUrls;
import app.core.AppHelper;

import adapter.DataAdapter;
import adapter.ItemList;
import adapter.RecyclerAdapterBase;
import adapter.ViewHolderBase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.ecommerce.ProductDetailsActivity;
import com.fennotro.ecommerce.WishlistActivity;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductDetails;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.util.ArrayList;

import formatting.UnitFormatter;

public final class ProductListAdapter extends RecyclerAdapterBase {
   public Context context;
   public Activity activity;
   /**
    * Row layout that createViewHolder inflates; set once in the constructor.
    */
   public int layoutId;
   public DataAdapter dataAdapter;
   /**
    * Edited in place by the holder's cart and wishlist callbacks, which then ask dataAdapter to
    * refresh.
    */
   public ItemList<Product> productList;

   public ProductListAdapter(Context context, Activity activity, DataAdapter dataAdapter, ItemList productList) {
      this.context = context;
      this.activity = activity;
      this.layoutId = R.layout.product_view_2;
      this.dataAdapter = dataAdapter;
      this.productList = productList;
   }

   @Override
   public final void bindViewHolder(ViewHolderBase viewHolder, Object item) {
      final ProductViewHolder holder = (ProductViewHolder)viewHolder;
      Product product = (Product)item;
      // 16 = strike-through text only
      holder.previousRupeeText.setPaintFlags(16);
      // The old price is struck through, like the rupee sign above, so it reads as the
      // pre-discount amount.
      holder.previousAmountText.setPaintFlags(16);
      holder.productIdText.setText(product.getProduct_id());
      holder.productName.setText(product.getProduct_name());
      AppHelper.loadPlaceholderImage(this.context, holder.productImage, product.getImage());

      // A rating that cannot be parsed counts as zero, e.g. "4.5" shows four and a half stars
      // while unreadable text hides the bar.
      BigDecimal averageRating;
      try {
         averageRating = new BigDecimal(product.getAverage_rating());
      } catch (Exception e) {
         averageRating = BigDecimal.ZERO;
      }

      // compareTo ignores scale, so "0.0" also counts as zero; INVISIBLE keeps the bar's space so
      // rows line up.
      if (averageRating.compareTo(BigDecimal.ZERO) == 0) {
         holder.ratingBar.setVisibility(View.INVISIBLE);
      } else {
         holder.ratingBar.setVisibility(View.VISIBLE);
         holder.ratingBar.setRating(averageRating.floatValue());
      }

      // The add icon is hidden as INVISIBLE, keeping its space, while the remove icon is hidden as
      // GONE, so the two states lay out differently.
      if (product.getInWishlist()) {
         holder.addWishlistButton.setVisibility(View.INVISIBLE);
         holder.removeWishlistButton.setVisibility(View.VISIBLE);
      } else {
         holder.addWishlistButton.setVisibility(View.VISIBLE);
         holder.removeWishlistButton.setVisibility(View.GONE);
      }

      ArrayList<ProductDetails> detailsList = product.getDetails_list();
      // A fresh menu is built on every bind, so a recycled row never keeps the previous product's
      // variants.
      PopupMenu menu = new PopupMenu(this.context, holder.variantText);

      Integer id;
      for (int i = 0; i < detailsList.size(); i++) {
         ProductDetails details = detailsList.get(i);
         String title = details.getSize() + " " + UnitFormatter.format(details.getUnit_name());

         try {
            // The details id becomes the menu item id, with 0 for an id that is not an integer;
            // the item order is the list index i, which VariantMenuListener uses to find the
            // variant.
            id = Integer.parseInt(details.getProduct_details_id());
         } catch (Exception e) {
            id = 0;
         }

         menu.getMenu().add(0, id, i, title);
      }

      // The listener gets the same list the menu was built from, so an order value maps back to
      // the right variant.
      menu.setOnMenuItemClickListener(new VariantMenuListener(detailsList, holder));

      // With an empty variant list get(0) throws, which this catch turns into id 0.
      try {
         id = Integer.parseInt(((ProductDetails)detailsList.get(0)).getProduct_details_id());
      } catch (Exception e) {
         id = 0;
      }

      // Selecting the first variant's id runs VariantMenuListener now, so the row shows that
      // variant's price and cart count without user action; if no item carries that id, nothing is
      // selected.
      menu.getMenu().performIdentifierAction(id, 0);
      // Tapping the variant text opens the menu so the user can switch variants.
      holder.variantText.setOnClickListener(new MenuShowListener(menu));
   }

   @Override
   public final boolean isViewType(Object item) {
      // bindViewHolder's casts depend on this check passing only Product items.
      return item instanceof Product;
   }

   @Override
   public final ViewHolderBase createViewHolder(ViewGroup parent) {
      return new ProductViewHolder(this.inflate(parent, this.layoutId));
   }

   /**
    * The holder is its own cart and wishlist callback; the callbacks find the product by id in
    * productList instead of using whatever product the row shows now.
    */
   public final class ProductViewHolder extends ViewHolderBase<Product> implements CartListener, WishlistListener {
      public RoundRectView discountView;
      public TextView discountLabel;
      public ImageView addWishlistButton;
      public ImageView removeWishlistButton;
      public ImageView productImage;
      public TextView productName;

      public LinearLayout previousAmountLayout;
      public LinearLayout countLayout;
      public ImageView removeButton;
      public ImageView addButton;
      public RatingBar ratingBar;
      public TextView variantText;
      public TextView productIdText;

      public TextView amountText;
      public TextView previousRupeeText;
      public TextView previousAmountText;
      public ImageView addToCartButton;
      public TextView countText;
      public TextView productDetailsIdText;

      @Override
      public final void onCartUpdated(Boolean success, String productId, String productDetailsId, String quantity) {
         // Failed updates change nothing. On success the loop finds the product by productId, then
         // its variant by productDetailsId, and stores the new quantity there.
         if (success) {
            int idx;

            Product targetProduct;

            for (idx = 0; idx < ProductListAdapter.this.productList.size(); ++idx) {
               targetProduct = (Product) ProductListAdapter.this.productList.items.get(idx);
               if (targetProduct.getProduct_id().equals(productId)) {
                  ArrayList<ProductDetails> tempList = targetProduct.getDetails_list();
                  int i = 0;

                  for (int j = tempList.size(); i < j; ++i) {
                     ProductDetails temp = (ProductDetails) tempList.get(i);
                     if (temp.getProduct_details_id().equals(productDetailsId)) {
                        temp.setCart_quantity(quantity);
                        tempList.set(i, temp);
                        targetProduct.setDetails_list(tempList);
                        ProductListAdapter.this.productList.set(idx, targetProduct);
                        // notifyDataSetChanged rebinds the visible rows; rebinding selects each
                        // row's first variant again, so the count shown comes from that variant's
                        // stored quantity.
                        ProductListAdapter.this.dataAdapter.notifyDataSetChanged();
                        // break leaves only the variant loop; the outer loop keeps scanning the
                        // remaining products.
                        break;
                     }
                  }
               }
            }
         }
      }

      @Override
      public final void onWishlistChanged(Boolean success, String productId, Integer type) {
         // Failed wishlist changes leave the list as it is.
         if (success) {
            int idx;

            for (idx = 0; idx < ProductListAdapter.this.productList.size(); ++idx) {
               Product targetProduct = (Product) ProductListAdapter.this.productList.items.get(idx);
               if (targetProduct.getProduct_id().equals(productId)) {
                  Boolean isAdd;
                  // == compares Integer objects; the request passes back the very TYPE_ADD or
                  // TYPE_REMOVE constant it was given, and boxed values from -128 to 127 are
                  // cached, so the add case matches here.
                  isAdd = type == WishlistRequest.TYPE_ADD;

                  // On the wishlist screen a removal drops the row entirely; anywhere else, and
                  // for any add, only the flag changes so the icons swap on rebind.
                  if (isAdd || !(ProductListAdapter.this.activity instanceof WishlistActivity)) {
                     targetProduct.setInWishlist(isAdd);
                     ProductListAdapter.this.productList.set(idx, targetProduct);
                  } else {
                     // Both the item and its metadata entry at idx are dropped, and the removal
                     // notice goes out unless notifications are suppressed.
                     ProductListAdapter.this.productList.items.remove(idx);
                     ProductListAdapter.this.productList.itemMetadata.remove(idx);
                     if (!ProductListAdapter.this.productList.suppressNotifications) {
                        ProductListAdapter.this.productList.notifyRemoved(idx, 1);
                     }
                  }

                  ProductListAdapter.this.dataAdapter.notifyDataSetChanged();
               }
            }
         }
      }

      public ProductViewHolder(View view) {
         super(view);
         this.discountView = (RoundRectView)view.findViewById(R.id.discountView);
         this.discountLabel = (TextView)view.findViewById(R.id.tvDiscount);
         this.addWishlistButton = (ImageView)view.findViewById(R.id.ivAddWishlist);
         this.removeWishlistButton = (ImageView)view.findViewById(R.id.ivRemoveWishlist);
         this.productImage = (ImageView)view.findViewById(R.id.ivProductImage);
         this.productName = (TextView)view.findViewById(R.id.tvProductName);
         this.amountText = (TextView)view.findViewById(R.id.tvAmount);
         this.previousAmountLayout = (LinearLayout)view.findViewById(R.id.llPreviousAmount);
         this.previousRupeeText = (TextView)view.findViewById(R.id.tvPreviousRupee);
         this.previousAmountText = (TextView)view.findViewById(R.id.tvPreviousAmount);
         this.addToCartButton = (ImageView)view.findViewById(R.id.ivAddToCart);
         this.countLayout = (LinearLayout)view.findViewById(R.id.countLayout);
         this.removeButton = (ImageView)view.findViewById(R.id.ivRemove);
         this.countText = (TextView)view.findViewById(R.id.tvCount);
         this.addButton = (ImageView)view.findViewById(R.id.ivAdd);
         this.ratingBar = (RatingBar)view.findViewById(R.id.ratingBar);
         this.variantText = (TextView)view.findViewById(R.id.tvProductVariant);
         this.productIdText = (TextView)view.findViewById(R.id.tvProductID);
         this.productDetailsIdText = (TextView)view.findViewById(R.id.tvProductDetailsID);
         // Tapping the row opens the details screen with the product id read back from
         // productIdText.
         view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
               Intent intent = new Intent(ProductListAdapter.this.context, ProductDetailsActivity.class);
               FormUtils.putTrimmedExtra(ProductViewHolder.this.productIdText, intent, "ProductID");
               ProductListAdapter.this.context.startActivity(intent);
            }
         });
         this.addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
               // The count controls appear before the server answers, and the request always asks
               // for quantity 1.
               ProductViewHolder.this.addToCartButton.setVisibility(View.INVISIBLE);
               ProductViewHolder.this.countLayout.setVisibility(View.VISIBLE);
               (new CartRequest(ProductViewHolder.this.outerAdapter().context, ProductViewHolder.this.outerAdapter().activity, ApiUrls.UPDATE_CART_URL, InputHelper.getTrimmedText(ProductViewHolder.this.productIdText), InputHelper.getTrimmedText(ProductViewHolder.this.productDetailsIdText), "1", ProductViewHolder.this, CartRequest.ADD_CODE)).execute();
            }
         });
         this.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
               Integer quantity;
               try {
                  // The shown count drives the new quantity: e.g. "3" sends 4, and unreadable text
                  // counts as 0 so 1 is sent.
                  quantity = Integer.parseInt(ProductViewHolder.this.countText.getText().toString().trim());
               } catch (Exception e) {
                  quantity = 0;
               }

               quantity++;
               (new CartRequest(ProductViewHolder.this.outerAdapter().context, ProductViewHolder.this.outerAdapter().activity, ApiUrls.UPDATE_CART_URL, InputHelper.getTrimmedText(ProductViewHolder.this.productIdText), InputHelper.getTrimmedText(ProductViewHolder.this.productDetailsIdText), quantity.toString(), ProductViewHolder.this, CartRequest.ADD_CODE)).execute();
            }
         });
         this.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
               Integer quantity;
               try {
                  quantity = Integer.parseInt(ProductViewHolder.this.countText.getText().toString().trim());
               } catch (Exception e) {
                  quantity = 0;
               }

               // A count of 1 or less sends nothing, so this button never takes the quantity below
               // 1.
               if (quantity > 1) {
                  quantity--;
                  (new CartRequest(ProductViewHolder.this.outerAdapter().context, ProductViewHolder.this.outerAdapter().activity, ApiUrls.UPDATE_CART_URL, InputHelper.getTrimmedText(ProductViewHolder.this.productIdText), InputHelper.getTrimmedText(ProductViewHolder.this.productDetailsIdText), quantity.toString(), ProductViewHolder.this, CartRequest.REMOVE_CODE)).execute();
               }

            }
         });
         // Add and remove differ only in the type code; the reply comes back to onWishlistChanged
         // above.
         this.addWishlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
               (new WishlistRequest(ProductViewHolder.this.outerAdapter().context, ProductViewHolder.this.outerAdapter().activity, ApiUrls.UPDATE_WISHLIST_URL, InputHelper.getTrimmedText(ProductViewHolder.this.productIdText), ProductViewHolder.this, WishlistRequest.TYPE_ADD)).execute();
            }
         });
         this.removeWishlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
               (new WishlistRequest(ProductViewHolder.this.outerAdapter().context, ProductViewHolder.this.outerAdapter().activity, ApiUrls.UPDATE_WISHLIST_URL, InputHelper.getTrimmedText(ProductViewHolder.this.productIdText), ProductViewHolder.this, WishlistRequest.TYPE_REMOVE)).execute();
            }
         });
      }

      /**
       * Gives the anonymous click listeners a short path to the adapter's context and activity.
       */
      final ProductListAdapter outerAdapter() {
         return ProductListAdapter.this;
      }
   }
}
