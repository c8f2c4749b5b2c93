package com.zenbetec.lib_ocr.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.Toast

import exocr.exocrengine.EXOCRDict
import exocr.exocrengine.EXOCREngine

import java.io.File
import java.io.FileOutputStream

/**
 * lib_ocr's card scan: takes the picture of the side asked by the extra "ShouldFront" and has the engine read it
 * (both the exocr stand-ins, see EXOCREngine), writes the card picture, and for a front the face cut from it, to
 * card_front_/card_back_/card_head_<time>.jpg in the cache, and answers 2001 with the EXOCRModel under
 * "exocr.idcard.scanResult" (type 1 front, 2 back; a wrong side is answered too, the caller refuses it).
 * Without a readable card it answers RESULT_CANCELED. It shows nothing.
 */
class CaptureActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val front = intent.getBooleanExtra("ShouldFront", true)
        EXOCRDict.InitDict(this)
        val picture = EXOCREngine.takePicture(this, front)
        val model = picture?.let { EXOCREngine.recoIDCard(it) }
        val card = picture?.let { BitmapFactory.decodeFile(it) }
        if (model == null || card == null) {
            Toast.makeText(this, "No card in " + EXOCRDict.cardFolder(this, front), Toast.LENGTH_LONG).show()
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        val time = System.currentTimeMillis()
        if (model.type == 1) {
            model.bitmapPath = save(card, "card_front_$time")
            // The portrait sits in the right part of the front.
            model.facePath = save(Bitmap.createBitmap(card, card.width * 62 / 100, card.height * 12 / 100,
                    maxOf(1, card.width * 34 / 100), maxOf(1, card.height * 70 / 100)), "card_head_$time")
        } else {
            model.bitmapPath = save(card, "card_back_$time")
        }
        setResult(2001, Intent().putExtra("exocr.idcard.scanResult", model))
        finish()
    }

    private fun save(bitmap: Bitmap, name: String): String {
        val file = File(cacheDir, "$name.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.path
    }
}
