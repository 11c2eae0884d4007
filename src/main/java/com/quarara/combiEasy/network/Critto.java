/*
 * Wraps a payload in a 13-byte header and scrambles it with byte swaps, a five-byte permutation
 * and repeating-key XOR passes; the decoders undo these steps in reverse. decryptKey stores a key
 * packet's body in TCPPKKey, which CryptData and decryptData use, so it must succeed first. All
 * work is in place, reading bytes as unsigned.
 */
package com.quarara.combiEasy.network;

public class Critto {

    // 40-value protocol key, to be supplied
    private  int[] TCPKey = new int[40];
    public  int[] TCPPKKey;
    // 16-value protocol key, to be supplied
    private  int[] TCPKeyInt = new int[16];
    /**
     * Six rows, each an ordering of indices 0 to 4, chosen by the seed modulo 6.
     */
    private  int[][] TCPTransps = new int[][]{new int[] {1,3,0,4,2},new int[]{0,2,1,3,4},new int[] {2,0,1,4,3},new int[] {3,4,0,2,1},new int[] {4,3,2,0,1},new int[] {1,4,2,3,0}};

    /**
     * buffOut needs buffLen + 13 bytes; byte 0 holds that total, cut to its low 8 bits.
     */
    public  int CryptData(byte[] buff, int buffLen, byte[] buffOut)
    {

        int trasSeed =0;
        int[] transBuff = new int[5];
        for (int i = 0; i < transBuff.length; i++)
        {
            // Flooring keeps each swap position between 8 and buffLen + 12; for buffLen 4 that is
            // 8 to 16 in a 17-byte packet.
            transBuff[i] = (int)((Math.random() * (buffLen + 5)) + 8);
        }
        int valPS = (int)((Math.random() * (buffLen + 10)) + 3);
        trasSeed = (int)(Math.random() * 6);

        buffOut[0] = (byte)(buffLen + 13);
        buffOut[1] = (byte)valPS;
        buffOut[2] = (byte)trasSeed;

        for (int i = 0; i < 5; i++) {
            buffOut[3 + i] = (byte)transBuff[i];
            buffOut[8+i] = (byte)(Math.random() * 256);
        }

        System.arraycopy(buff, 0,buffOut, 13,buffLen );

        int cod;
        // Each position trades bytes with byte 8 + i; the decoders undo them from i = 4 down to 0
        // because positions may coincide.
        for (int i = 0; i < 5; i++) {

            cod = buffOut[transBuff[i]] & 0xFF;

            buffOut[transBuff[i]] = buffOut[8 + i];

            buffOut[8 + i] = (byte) cod;
        }


        int rndTrans = trasSeed % 6;

        // Byte 3 + i takes the old byte 3 + seq[i]; InvertTransp with the same row restores them.
        ExecuteTransp(buffOut, 3, TCPTransps[rndTrans], 5);

        // XORs bytes 3 to buffLen + 12 with TCPPKKey from key index trasSeed.
        ExecuteRandomCrypt(buffOut, 3, buffLen + 10, this.TCPPKKey, this.TCPPKKey.length, trasSeed);

        // Moves the seed to valPS; byte 1 keeps valPS so the receiver can swap it back.
        cod = buffOut[valPS];
        buffOut[valPS] = buffOut[2];
        buffOut[2] = (byte)cod;

        // Byte 0 stays readable so the receiver can read the length.
        ExecuteCrypt(buffOut, 1, buffLen + 12, this.TCPKey, 40);
        return buffLen + 13;
    }


    void ExecuteTransp(byte[] inBuffer, int offset, int[] seq, int len)
    {
        int[] arr = new int[len];

        for (int i = 0; i < len; i++)
        {
            arr[i] = inBuffer[offset + seq[i]] & 0xFF;
        }

        for (int i = 0; i < len; i++)
        {
            inBuffer[offset + i] = (byte)arr[i];
        }
    }


    /**
     * Keeps bytes 13 onward as TCPPKKey and returns their count; any exception, such as a seed
     * byte of 6 or more, returns 0 and leaves TCPPKKey unchanged.
     */
    public int decryptKey(byte[] buff) {

        try {
            ExecuteCrypt(buff, 1, buff.length - 1, this.TCPKey, 40);


            int i = buff[1] & 0xFF;
            int num = buff[i] & 0xFF;

            buff[i] = buff[2];
            buff[2] = (byte) num;


            int rndTrans = buff[2] & 0xFF;
            // Key packets use TCPKeyInt from index 0, with no seed offset.
            ExecuteCrypt(buff, 3, buff.length - 3, this.TCPKeyInt, TCPKeyInt.length);

            InvertTransp(buff, 3, this.TCPTransps[rndTrans], 5);

            for (int num1 = 5; num1 > 0; num1--) {
                int j = buff[(num1 + 3) - 1] & 0xFF;
                int num2 = buff[j] & 0xFF;

                buff[j] = buff[(num1 - 1) + 8];
                buff[(num1 - 1) + 8] = (byte) num2;
            }

            this.TCPPKKey = new int[buff.length - 13];

            for (i = 0; i < buff.length - 13; i++) {
                this.TCPPKKey[i] = (buff[i + 13]) & 0xFF;

            }
            return buff.length - 13;
        }catch (Exception ex){
            return 0;
        }
    }

    /**
     * buffLen is the whole packet; a 17-byte packet yields 4 payload bytes. Any exception,
     * including a null TCPPKKey, returns 0.
     */
    public int decryptData(byte[] buff,int buffLen,byte[] buffOut){
        try {
            buffLen--;
            ExecuteCrypt(buff, 1, buffLen, this.TCPKey, 40);

            int i = buff[1] & 0xFF;
            int num = buff[i] & 0xFF;

            buff[i] = buff[2];
            buff[2] = (byte) num;

            int rndTrans = buff[2] & 0xFF;

            // The seed is used unreduced, as in CryptData, and reduced modulo 6 only to pick the
            // row.
            ExecuteRandomCrypt(buff, 3, buffLen - 2, this.TCPPKKey, TCPPKKey.length, rndTrans);

            rndTrans = rndTrans % 6;
            InvertTransp(buff, 3, this.TCPTransps[rndTrans], 5);

            for (int num1 = 5; num1 > 0; num1--) {
                int j = buff[(num1 + 3) - 1] & 0xFF;
                int num2 = buff[j] & 0xFF;

                buff[j] = buff[(num1 - 1) + 8];
                buff[(num1 - 1) + 8] = (byte) num2;
            }

            System.arraycopy(buff, 13, buffOut, 0, buffLen - 12);
            return buffLen - 12 ;
        }catch (Exception ex){
            return 0;
        }
    }

    /**
     * Both branches equal key[i % keylen]: with keylen 40, byte 45 uses key[5]. keylen 0 throws
     * ArithmeticException.
     */
    public void ExecuteCrypt(byte[] inBuffer, int offset, int len, int[] key, int keylen)
    {
        for (int i = 0; i < len; i++)
        {
            if (i < keylen)
            {
                inBuffer[offset + i] = (byte)((inBuffer[offset + i] & 0xFF) ^ key[i]);
            }
            else
            {
                inBuffer[offset + i] = (byte)((inBuffer[offset + i] & 0xFF) ^ key[i % keylen]);
            }
        }
    }

    /**
     * With seed 2 and keylen 40, byte i uses key[(i + 2) % 40].
     */
    public void ExecuteRandomCrypt(byte[] inBuffer, int offset, int len, int[] key, int keylen, int casualseed)
    {
        for (int i = 0; i < len; i++)
        {
            int cod = i + casualseed;
            if (cod < keylen)
            {
                inBuffer[offset + i] = (byte)((inBuffer[offset + i] & 0xFF) ^ key[cod]);
            }
            else
            {
                inBuffer[offset + i] = (byte)((inBuffer[offset + i] & 0xFF) ^ key[cod % keylen]);
            }
        }
    }
    /**
     * Sends byte offset + i to offset + seq[i]; with row {1,3,0,4,2}, BDAEC returns to ABCDE.
     */
    public void InvertTransp(byte[] inBuffer, int offset, int[] seq, int len)
    {
        int[] arr = new int[len];

        for (int i = 0; i < len; i++)
        {
            arr[seq[i]] = inBuffer[offset + i] & 0xFF;
        }

        for (int i = 0; i < len; i++)
        {
            inBuffer[offset + i] = (byte)arr[i];
        }
    }



}
