/*
 * Builds a jigsaw screen: inflates layout_jigsaw, looks up the JigsawView board, reads the piece
 * size and gap from dimensions, then fills the board with a 2x2 target area on the left and four
 * loose pieces on the right. The target area is one double-size centre image with four tile-size
 * slots over it; the pieces form a 2x2 block against the right edge. Margins come only from the
 * (Context, int, int) constructor; the XML constructors leave them at 0.
 */
package com.fenmezo.gushi.game.jigsaw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenmezo.gushi.R;
import com.bumptech.glide.Glide;

public class JigsawGame extends RelativeLayout {

    JigsawView board;
    private ImageView pieceOne, pieceTwo, pieceThree, pieceFour;
    int tileSize = 0;
    private ImageView lockImage, lockImage1, lockImage2, lockImage3, lockImage4;
    int topMargin;
    int leftMargin;
    int rightMargin;
    int pieceGap;

    public JigsawGame(Context context, int topMargin, int sideMargin) {
        super(context);
        this.topMargin = topMargin;
        this.rightMargin = sideMargin;
        this.leftMargin = sideMargin;
        initViews();
    }

    /**
     * Children go into the board in this order, lock images first and pieces last, so the board's
     * top-first hit test finds a piece before any lock image under it; the order also fixes each
     * child's index in the board's child list.
     */
    private void addPieces() {
        lockImage = new ImageView(getContext());
        RelativeLayout.LayoutParams lockLayoutParams = new RelativeLayout.LayoutParams(tileSize * 2, tileSize * 2);
        lockLayoutParams.setMargins(leftMargin, topMargin, 0, 0);
        lockImage.setTag("lock");
        Glide.with(this).load(R.drawable.jigsaw_center).into(lockImage);
        board.addView(lockImage, lockLayoutParams);

        // The four slots sit one tile apart from the top-left margin corner; with tile 100, side
        // margin 20 and top margin 30 their corners are (20,30), (120,30), (20,130) and (120,130).
        lockImage1 = new ImageView(getContext());
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(tileSize, tileSize);
        lp1.setMargins(leftMargin, topMargin, 0, 0);
        lockImage1.setTag("lock_1");
        board.addView(lockImage1, lp1);


        lockImage2 = new ImageView(getContext());
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(tileSize, tileSize);
        layoutParams2.addRule(ALIGN_RIGHT, lockImage1.getId());
        layoutParams2.setMargins(leftMargin + tileSize, topMargin, 0, 0);
        lockImage2.setTag("lock_2");
        board.addView(lockImage2, layoutParams2);

        lockImage3 = new ImageView(getContext());
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(tileSize, tileSize);
        lp3.setMargins(leftMargin, topMargin + tileSize, 0, 0);
        lockImage3.setTag("lock_3");
        board.addView(lockImage3, lp3);

        lockImage4 = new ImageView(getContext());
        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(tileSize, tileSize);
        layoutParams4.setMargins(leftMargin + tileSize, topMargin + tileSize, 0, 0);
        layoutParams4.addRule(ALIGN_BOTTOM, lockImage1.getId());
        layoutParams4.addRule(ALIGN_RIGHT, lockImage1.getId());
        lockImage4.setTag("lock_4");
        board.addView(lockImage4, layoutParams4);

        // Pieces are pinned to the right edge by their right margin: 2 and 4 form the right
        // column, 1 and 3 sit one tile plus gap further left, so the block reads 1 2 over 3 4 like
        // the slots. Each piece stores its number under R.id.tag and its LayoutParams under
        // R.id.layout_tag.
        pieceTwo = new ImageView(getContext());
        RelativeLayout.LayoutParams pieceParams2 = new RelativeLayout.LayoutParams(tileSize, tileSize);
        pieceParams2.addRule(ALIGN_PARENT_RIGHT);
        pieceParams2.setMargins(0, topMargin, rightMargin, 0);
        pieceTwo.setTag(R.id.tag, 2);
        pieceTwo.setTag(R.id.layout_tag, pieceParams2);
        board.addView(pieceTwo, pieceParams2);

        pieceFour = new ImageView(getContext());
        RelativeLayout.LayoutParams pieceParams4 = new RelativeLayout.LayoutParams(tileSize, tileSize);
        pieceParams4.addRule(ALIGN_PARENT_RIGHT);
        pieceFour.setTag(R.id.tag, 4);
        pieceFour.setTag(R.id.layout_tag, pieceParams4);
        pieceParams4.setMargins(0, topMargin + pieceGap + tileSize, rightMargin, 0);
        board.addView(pieceFour, pieceParams4);

        pieceOne = new ImageView(getContext());
        RelativeLayout.LayoutParams pieceParams1 = new RelativeLayout.LayoutParams(tileSize, tileSize);
        // With tile 100, gap 10 and side margin 20 the right margin is 130, leaving a 10-pixel gap
        // to the left of piece 2.
        pieceParams1.setMargins(0, topMargin, pieceGap + rightMargin + tileSize, 0);
        pieceParams1.addRule(ALIGN_PARENT_RIGHT);
        pieceOne.setTag(R.id.tag, 1);
        pieceOne.setTag(R.id.layout_tag, pieceParams1);
        board.addView(pieceOne, pieceParams1);

        pieceThree = new ImageView(getContext());
        RelativeLayout.LayoutParams pieceParams3 = new RelativeLayout.LayoutParams(tileSize, tileSize);
        pieceParams3.setMargins(0, topMargin + pieceGap + tileSize, pieceGap + rightMargin + tileSize, 0);
        pieceParams3.addRule(ALIGN_PARENT_RIGHT);
        pieceThree.setTag(R.id.tag, 3);
        pieceThree.setTag(R.id.layout_tag, pieceParams3);
        board.addView(pieceThree, pieceParams3);
    }


    private void initViews() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.layout_jigsaw, this, true);
        board = findViewById(R.id.jigsaw_board);
        // Both dimensions must be read before addPieces, since every LayoutParams there is built
        // from them.
        tileSize = (int) getContext().getResources().getDimension(R.dimen.jigsaw_piece_size);
        pieceGap = (int) getContext().getResources().getDimension(R.dimen.jigsaw_piece_gap);
        addPieces();
        // The pieces exist only after addPieces, so the images load after it.
        Glide.with(this).load(R.drawable.tile1).into(pieceOne);
        Glide.with(this).load(R.drawable.tile2).into(pieceTwo);
        Glide.with(this).load(R.drawable.tile3).into(pieceThree);
        Glide.with(this).load(R.drawable.tile4).into(pieceFour);

    }

    public JigsawGame(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public JigsawGame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}
